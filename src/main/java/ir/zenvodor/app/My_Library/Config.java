package ir.zenvodor.app.My_Library;

public class Config {

    /**
     * Every endpoint below is concatenated from baseUrl once, when the class initializes;
     * assigning baseUrl later does not change them. The system property "baseUrl", when set,
     * points the app at another server.
     */
    public static String baseUrl=System.getProperty("baseUrl", "https://api.service.example/api/v1/API_KEY_PLACEHOLDER");
    public static String loginUrl=baseUrl+"/login";
    public static String tramsactionUrl=baseUrl+"/user_transactions";
    public static String orderUrl=baseUrl+"/user_payments";
    public static String registerUrl=baseUrl+"/register";
    public static String verifyUrl=baseUrl+"/active";
    public static String getInformation=baseUrl+"/information";
    public static String getCoinUrl=baseUrl+"/user_charge";
    public static String forgetPasswrodUrl=baseUrl+"/forget";
    public static String userAccountUrl=baseUrl+"/user_account";
    public static String chargeAcountRequestUrl=baseUrl+"/charge_account_request";
    public static String chargeAcountVerifyUrl=baseUrl+"/charge_account_verfiy";
    public static String order=baseUrl+"/order";
    public static String categories=baseUrl+"/categories";
    public static String services=baseUrl+"/services";
    public static String status=baseUrl+"/status";
    public static String finalize=baseUrl+"/finalize";
    public static String reSendSms=baseUrl+"/autoactive";


    /**
     * Preference keys read by Common; renaming one leaves values stored under the old key
     * unreadable.
     */
    public static String USERNAME="username";
    public static String SID="sid";
    public static String MOBILE="mobile";
    public static String ID="id";
    public static String ZpMerchantID="ZpMerchantID";
}
