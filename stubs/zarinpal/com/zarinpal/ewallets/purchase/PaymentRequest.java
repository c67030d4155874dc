/*
 * Stand-in for the ZarinPal purchase SDK's payment request (see ZarinPal.java): it only holds what
 * the app sets and the authority the stand-in gateway gives it.
 */
package com.zarinpal.ewallets.purchase;

public class PaymentRequest {

    private String merchantID, description, callbackURL, authority;
    private int amount;

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public String getCallbackURL() {
        return callbackURL;
    }

    void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getAuthority() {
        return authority;
    }
}
