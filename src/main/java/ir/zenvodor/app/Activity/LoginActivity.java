/*
 * Runs the sign-in screen as three panels in one layout (login, register and verify), switched by
 * setting visibility, with three flags recording which panel is showing so that onBackPressed can
 * step back to login. Each action button builds a map of form fields, posts it through
 * getDataFromWeb and parses the JSON reply: "result" picks the branch, "msg" is shown to the user,
 * and "data" carries extra fields. A successful login writes the user fields through
 * Common.saveSetting and opens MenuActivity. A successful registration stores the SMS number and
 * the typed mobile, which the send-SMS dialog and startAutoLogin read later. Each request shows a
 * progress dialog first, and its callbacks close it.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;

import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits getDialog, getProgressDialog and getDataFromWeb from Enhanced, and every network call
 * and dialog in this screen goes through them.
 */
public class LoginActivity extends Enhanced {

    /**
     * The login, register and verify panels. The listeners below hide one panel and show another,
     * so in normal use only one is visible at a time.
     */
    ViewGroup rootLogin, rootRegister, rootVerify;
    /**
     * These flags mirror the visible panel and are always changed in pairs with the visibility
     * calls. inLoginPage starts true, so the login panel counts as the first page until a button
     * moves away from it.
     */
    private boolean inLoginPage = true, inRegisterPage, inVerifyPage;
    /**
     * Stays null until a successful register reply fills it from data.sms_number. The send-SMS
     * button uses null to mean the user has not registered yet in this instance of the activity.
     */
    private String smsNumber = null;
    /**
     * The mobile number typed at registration. It is copied before the register fields are
     * cleared, and startAutoLogin later posts it as "mobile".
     */
    private String myNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // When Common.isLogin() reports true, the screen forwards straight to MenuActivity.
        // finish() drops this activity from the back stack, so Back from the menu does not return
        // here. In that case no listeners below are attached.
        if (Common.isLogin()) {
            startActivity(new Intent(LoginActivity.this, MenuActivity.class));
            finish();
        } else {
            /**
             * add button to the Login & Register page
             * */
            Button btnLogin = findViewById(R.id.btnLogin);
            // Both buttons sit inside the register and verify panels and send their panel's fields
            // to the server.
            Button btnRegisterToServer = findViewById(R.id.btnRegisterToServer);
            Button btnVerifyToServer = findViewById(R.id.btnVerifyToServer);

            /**
             * Link ViewGroups
             * */
            rootLogin = findViewById(R.id.rootLogin);
            // These references are fields, not locals, because onBackPressed and startAutoLogin
            // also switch panels.
            rootRegister = findViewById(R.id.rootRegister);
            rootVerify = findViewById(R.id.rootVerify);

            /**
             * Login var
             * */
            final EditText edtUsername = findViewById(R.id.edtUserNAme);
            // The form fields are declared final so the anonymous listeners below can read them
            // when a click arrives.
            final EditText edtPassword = findViewById(R.id.edtPassword);

            /**
             * Register var
             * */
            final EditText edtUsernameRegister =
                    findViewById(R.id.edtUsernameRegister);
            final EditText edtPasswordRegister =
                    findViewById(R.id.edtPasswordRegister);
            final EditText edtPasswordReRegister =
                    findViewById(R.id.edtPasswordReRegister);
            final EditText edtMobileRegister =
                    findViewById(R.id.edtMobileRegister);

            /**
             * active var
             * */
            final EditText edtUsernameActive =
                    findViewById(R.id.edtUsernameActive);
            // Holds the verification code, which the verify request sends under the key "code" and
            // not as a password.
            final EditText edtPasswrodActive =
                    findViewById(R.id.edtPasswrodActive);

            /**
             * add btn Verify, Register, forgetPasswrod, to Login page and Verify page
             * */
            TextView btnVerify = findViewById(R.id.btnVerify);
            TextView btnRegister = findViewById(R.id.btnRegister);
            TextView btnForgetPasswrod = findViewById(R.id.btnForgetPasswrod);
            // Opens the dialog that asks the user to text the server's number and then starts the
            // resend request.
            TextView btnSendSms = findViewById(R.id.btnSendSms);

            /**
             * add onClick to the btnSendSms
             * */
            btnSendSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new builder is made on every click, so each tap shows a fresh dialog.
                    AlertDialog.Builder builder = getDialog(LoginActivity.this);

                    // smsNumber is set only by a successful register reply. Until then a short
                    // toast is shown and no dialog opens.
                    if (smsNumber != null) {
                        builder.setTitle("تایید حساب");
                        builder.setMessage("برای تایید حساب خود عدد 1 را به شماره " +
                                smsNumber + " ارسال کنید");
                        builder.setPositiveButton(
                                "ارسال پیامک",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        // ACTION_VIEW on an "sms:" URI with "address" and
                                        // "sms_body" extras opens a messaging app pre-filled with
                                        // smsNumber and the body "1". The user still has to press
                                        // send there.
                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        sendIntent.setData(Uri.parse("sms:"));
                                        sendIntent.putExtra("address", smsNumber);
                                        sendIntent.putExtra("sms_body", "1");

                                        // The progress dialog is shown right after the messaging
                                        // app is launched, so it is already covering this screen
                                        // when the user comes back. startAutoLogin keeps it open
                                        // until a success reply arrives or the request cannot be
                                        // delivered.
                                        startActivity(sendIntent);
                                        final ProgressDialog progressDialog = getProgressDialog(LoginActivity.this);
                                        progressDialog.show();

                                        startAutoLogin(myNumber, progressDialog);
                                    }
                                });

                        builder.show();
                    } else
                        Toast.makeText(getApplicationContext(), "هنوز ثبت نام نکرده اید !"
                                , Toast.LENGTH_SHORT).show();

                }
            });

            /**
             * add onClick to the btnForgetPassword
             * */
            btnForgetPasswrod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The phone field is built in code and used as the whole body of the dialog.
                    // The phone input type brings up a numeric keypad.
                    final EditText input = new EditText(LoginActivity.this);
                    input.setHint("شماره تلفن خورد را وارد کنید");
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                    input.setLayoutParams(layoutParams);

                    AlertDialog.Builder builder = getDialog(LoginActivity.this);
                    builder.setTitle("فراموشی رمز عبور");
                    builder.setView(input);
                    builder.setPositiveButton("فراموشی",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                    // Only a non-empty entry sends a request. An empty entry just
                                    // closes the dialog with no message.
                                    if (input.getText().toString() != null
                                            && !input.getText().toString().equals("")) {
                                        final ProgressDialog progressDialog =
                                                getProgressDialog(LoginActivity.this);
                                        progressDialog.show();

                                        Map<String, String> params =
                                                new HashMap<String, String>();
                                        // The number is sent exactly as typed, with no trimming or
                                        // format check here.
                                        params.put("mobile", "" +
                                                input.getText().toString());

                                        // Posts to Config.forgetPasswrodUrl with the tag
                                        // "forget-password". The callback below runs once the
                                        // reply or an error comes back.
                                        getDataFromWeb(Config.forgetPasswrodUrl,
                                                "forget-password",
                                                Request.Method.POST,
                                                params,
                                                new GetString() {
                                                    @Override
                                                    public void onSuccess(String data) {
                                                        // The dialog is closed before parsing, so a
                                                        // malformed reply that ends in the catch block still
                                                        // leaves the screen usable.
                                                        progressDialog.dismiss();

                                                        try {
                                                            JSONObject jsonObject =
                                                                    new JSONObject(data);
                                                            String result =
                                                                    jsonObject.getString("result");
                                                            String msg =
                                                                    jsonObject.getString("msg");

                                                            // A "fail" reply shows a fixed toast and ignores
                                                            // msg. A "success" reply shows the server's msg as a
                                                            // long toast. Any other result value shows nothing.
                                                            if (result.equals("fail")) {
                                                                Toast.makeText(getApplicationContext(),
                                                                        "عملیات با خطا روبه رو شد !",
                                                                        Toast.LENGTH_SHORT).show();
                                                            } else if (result.equals("success")) {
                                                                Toast.makeText(getApplicationContext(),
                                                                        "" + msg,
                                                                        Toast.LENGTH_LONG).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            // A reply without "result" or "msg", or one that is
                                                            // not JSON, is only printed to the log, and the user
                                                            // sees no message.
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFail(String errorBody) {
                                                        // A request that cannot be delivered only closes the
                                                        // progress dialog, with no toast or log.
                                                        progressDialog.dismiss();
                                                    }
                                                });
                                    }
                                }
                            });
                    builder.show();
                }
            });

            /**
             * add onClick to the btnVerify
             * */
            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves from login to the verify panel. Both flags change together so that
                    // Back returns to login.
                    rootLogin.setVisibility(View.GONE);
                    rootVerify.setVisibility(View.VISIBLE);
                    inLoginPage = false;
                    inVerifyPage = true;
                }
            });

            /**
             * add onclick to the btnRegister
             * */
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same switch as the verify link, this time to the register panel.
                    rootLogin.setVisibility(View.GONE);
                    rootRegister.setVisibility(View.VISIBLE);
                    inLoginPage = false;
                    inRegisterPage = true;
                }
            });

            /**
             * add onClick to the btnLogin
             * */
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Login sends username and password as typed. No empty-field check is made
                    // before the request.
                    final ProgressDialog progressDialog = getProgressDialog(LoginActivity.this);
                    progressDialog.show();

                    Map<String, String> params =
                            new HashMap<String, String>();
                    params.put("username", "" + edtUsername.getText().toString());
                    params.put("password", "" + edtPassword.getText().toString());

                    getDataFromWeb(Config.loginUrl,
                            "login_request",
                            Request.Method.POST,
                            params,
                            new GetString() {
                                @Override
                                public void onSuccess(String data) {
                                    // the response carries the session id, so it is not logged
                                    Log.i("LOG", "Login Data received");
                                    // Closed before parsing for the same reason as in the
                                    // forgot-password reply.
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        String result = jsonObject.getString("result");
                                        String msg = jsonObject.getString("msg");

                                        // A "fail" reply shows the server's msg in a dialog whose
                                        // button only closes it, so the user stays on the login
                                        // panel to try again.
                                        if (result.equals("fail")) {
                                            AlertDialog.Builder builder = getDialog(LoginActivity.this);
                                            builder.setTitle("خطا");
                                            builder.setMessage(msg);
                                            builder.setPositiveButton("خب",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            builder.show();
                                        } else if (result.equals("success")) {

                                            // The user object sits at data.user. Each getString
                                            // throws JSONException if its key is missing, and that
                                            // sends control to the catch block. Settings written
                                            // before the missing key stay saved, and the activity
                                            // does not move on.
                                            JSONObject userObject = new JSONObject(data)
                                                    .getJSONObject("data")
                                                    .getJSONObject("user");

                                            // The Config constants serve both as the JSON field
                                            // names and as the keys under which Common.saveSetting
                                            // stores the values. Renaming one changes both.
                                            Common.saveSetting(Config.USERNAME,
                                                    userObject.getString(Config.USERNAME));
                                            Common.saveSetting(Config.SID,
                                                    userObject.getString(Config.SID));
                                            Common.saveSetting(Config.MOBILE,
                                                    userObject.getString(Config.MOBILE));
                                            Common.saveSetting(Config.ID,
                                                    userObject.getString(Config.ID));

                                            Toast.makeText(getApplicationContext(),
                                                    "با موفقیت وارد شدید",
                                                    Toast.LENGTH_SHORT).show();

                                            // Opening MenuActivity and then calling finish() means
                                            // Back from the menu leaves the app instead of
                                            // returning to this form.
                                            startActivity(new Intent(LoginActivity.this, MenuActivity.class));
                                            finish();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String errorBody) {
                                    // Unlike the register and verify handlers, this one logs no
                                    // error body.
                                    Log.i("LOG", "Error to get data");
                                    progressDialog.dismiss();
                                }
                            });
                }
            });

            /**
             * add onClick to the btnRegisterToServer
             * */
            btnRegisterToServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Registration sends four fields as typed. The password and its repeat are not
                    // compared here; both go to the server under "password" and "re-password".
                    final ProgressDialog progressDialog = getProgressDialog(LoginActivity.this);
                    progressDialog.show();

                    Map<String, String> params =
                            new HashMap<String, String>();
                    params.put("username", "" + edtUsernameRegister.getText().toString());
                    params.put("password", "" + edtPasswordRegister.getText().toString());
                    params.put("re-password", "" + edtPasswordReRegister.getText().toString());
                    params.put("mobile", "" + edtMobileRegister.getText().toString());

                    getDataFromWeb(Config.registerUrl,
                            "register_request",
                            Request.Method.POST,
                            params,
                            new GetString() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.i("LOG", "Register Data : " + data);
                                    progressDialog.dismiss();

                                    try {
                                        // The reply is parsed the same way as the login reply:
                                        // "result" picks the branch and "msg" supplies the dialog
                                        // text.
                                        JSONObject jsonObject = new JSONObject(data);
                                        String result = jsonObject.getString("result");
                                        String msg = jsonObject.getString("msg");

                                        if (result.equals("fail")) {
                                            AlertDialog.Builder builder =
                                                    getDialog(LoginActivity.this);
                                            builder.setTitle("خطا");
                                            builder.setMessage(msg);
                                            builder.setPositiveButton(
                                                    "خب",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            builder.show();
                                        } else if (result.equals("success")) {

                                            // data must contain both "auto-login" and
                                            // "sms_number". If either is missing, a JSONException
                                            // skips everything below, so the fields are not
                                            // cleared and the panel does not change.
                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            boolean autoLogin = dataObject.getBoolean("auto-login");
                                            // smsNumber is set here first, which enables the
                                            // send-SMS dialog for the rest of this activity's
                                            // life.
                                            smsNumber = dataObject.getString("sms_number");
                                            // The mobile is read before the next lines clear the
                                            // field. If the clear ran first, myNumber would be an
                                            // empty string.
                                            myNumber = edtMobileRegister.getText().toString();

                                            edtUsernameRegister.setText("");
                                            edtPasswordRegister.setText("");
                                            edtPasswordReRegister.setText("");
                                            edtMobileRegister.setText("");

                                            // With auto-login the user is sent back to the login
                                            // panel. Otherwise the verify panel opens so a code
                                            // can be entered. The success dialog below is shown in
                                            // both cases.
                                            if (autoLogin) {
                                                rootLogin.setVisibility(View.VISIBLE);
                                                rootRegister.setVisibility(View.GONE);
                                                inLoginPage = true;
                                                inRegisterPage = false;
                                            } else {
                                                rootRegister.setVisibility(View.GONE);
                                                rootVerify.setVisibility(View.VISIBLE);
                                                inRegisterPage = false;
                                                inVerifyPage = true;
                                            }

                                            // Shows the server's msg on top of whichever panel was
                                            // just made visible.
                                            AlertDialog.Builder builder =
                                                    getDialog(LoginActivity.this);
                                            builder.setTitle("موفقیت");
                                            builder.setMessage(msg);
                                            builder.setPositiveButton(
                                                    "خب",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                        }
                                                    });
                                            builder.show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String errorBody) {
                                    // The error body from getDataFromWeb is logged here, and the
                                    // user only sees the progress dialog close.
                                    Log.i("LOG", "Error to get data : " + errorBody);
                                    progressDialog.dismiss();
                                }
                            });
                }
            });

            /**
             * add onClick to the btnVerifyToServer
             * */
            btnVerifyToServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Verification sends the username and the code from the verify panel.
                    final ProgressDialog progressDialog = getProgressDialog(LoginActivity.this);
                    progressDialog.show();

                    Map<String, String> params =
                            new HashMap<String, String>();
                    params.put("username", "" + edtUsernameActive.getText().toString());
                    params.put("code", "" + edtPasswrodActive.getText().toString());

                    getDataFromWeb(Config.verifyUrl,
                            "verify_request",
                            Request.Method.POST,
                            params,
                            new GetString() {
                                @Override
                                public void onSuccess(String data) {
                                    Log.i("LOG", "verify Data : " + data);
                                    progressDialog.dismiss();

                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        String result = jsonObject.getString("result");
                                        String msg = jsonObject.getString("msg");

                                        // Same fail handling as register: the server's msg goes in
                                        // a dialog with a button that only closes it, and the
                                        // verify panel stays open.
                                        if (result.equals("fail")) {
                                            AlertDialog.Builder builder =
                                                    getDialog(LoginActivity.this);
                                            builder.setTitle("خطا");
                                            builder.setMessage(msg);
                                            builder.setPositiveButton(
                                                    "خب",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                        }
                                                    });
                                            builder.show();
                                        } else if (result.equals("success")) {

                                            JSONObject dataObject = jsonObject.getJSONObject("data");
                                            boolean autoLogin = dataObject.getBoolean("auto-login");

                                            // A success reply always returns to the login panel
                                            // and clears both verify fields, so the user can now
                                            // sign in.
                                            rootLogin.setVisibility(View.VISIBLE);
                                            rootVerify.setVisibility(View.GONE);
                                            inLoginPage = true;
                                            inVerifyPage = false;

                                            edtUsernameActive.setText("");
                                            edtPasswrodActive.setText("");

                                            AlertDialog.Builder builder =
                                                    getDialog(LoginActivity.this);
                                            // The success dialog repeats the server's msg over the
                                            // login panel.
                                            builder.setTitle("موفقیت");
                                            builder.setMessage(msg);
                                            builder.setPositiveButton(
                                                    "خب",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int id) {
                                                        }
                                                    });
                                            builder.show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFail(String errorBody) {
                                    // As with register, only the error body is logged and the
                                    // progress dialog closed.
                                    Log.i("LOG", "Error to get data : " + errorBody);
                                    progressDialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Posts the registered mobile to Config.reSendSms after the user has chosen to send the SMS.
     * The progress dialog passed in stays shown until a "success" reply arrives or the server
     * cannot be reached.
     */
    private void startAutoLogin(final String tel, final ProgressDialog progressDialog) {

        // The single parameter is the mobile from registration. If the user opened this path
        // without registering in this activity instance, smsNumber would still be null and the
        // dialog would not have offered it.
        Map<String, String> params =
                new HashMap<String, String>();
        params.put("mobile", tel);

        // Posts to Config.reSendSms with the tag "resend_sms". The same progress dialog object is
        // passed into every repeat so that one dismiss closes it.
        getDataFromWeb(Config.reSendSms,
                "resend_sms",
                Request.Method.POST,
                params,
                new GetString() {
                    @Override
                    public void onSuccess(String data) {
                        // The full reply is logged for each attempt, including the repeats.
                        Log.i("LOG", "Sms Resend Data : " + data);

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String result = jsonObject.getString("result");
                            String msg = jsonObject.getString("msg");

                            // A "fail" reply shows a toast and then calls this method again at
                            // once with the same number and dialog. The toast therefore appears
                            // once per failed attempt while the dialog stays open.
                            if (result.equals("fail")) {
                                Toast.makeText(getApplicationContext(),
                                        "عملیات با خطا روبه رو شد لطفا مجدد تلاش کنید !",
                                        Toast.LENGTH_SHORT).show();

                                startAutoLogin(tel, progressDialog);
                            } else if (result.equals("success")) {

                                // The success branch reads data.auto-login. A missing "data"
                                // object or flag throws into the catch block below, which repeats
                                // the request.
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                boolean autoLogin = dataObject.getBoolean("auto-login");

                                // Besides a transport failure, this is the only place the dialog
                                // is closed. Fail replies and parse errors repeat the request.
                                progressDialog.dismiss();

                                // Only an auto-login reply moves from the verify panel to login.
                                // Otherwise the current panel and its flags stay as they are, and
                                // only the message dialog appears.
                                if (autoLogin) {
                                    rootLogin.setVisibility(View.VISIBLE);
                                    rootVerify.setVisibility(View.GONE);
                                    inLoginPage = true;
                                    inVerifyPage = false;
                                }

                                // The server's msg is shown in a dialog after the progress dialog
                                // has been closed.
                                AlertDialog.Builder builder =
                                        getDialog(LoginActivity.this);
                                builder.setTitle("موفقیت");
                                builder.setMessage(msg);
                                builder.setPositiveButton(
                                        "خب",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int id) {
                                            }
                                        });
                                builder.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                            startAutoLogin(tel, progressDialog);
                        }
                    }

                    @Override
                    public void onFail(String errorBody) {
                        // A transport failure closes the dialog, so the user can send again.
                        progressDialog.dismiss();
                        // The toast text matches the one shown on a fail reply. Here no repeat is
                        // made, so the user has to tap send again.
                        Toast.makeText(getApplicationContext(),
                                "عملیات با خطا روبه رو شد لطفا مجدد تلاش کنید !",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Back leaves the activity only from the login panel. From register or verify it returns to
     * login and updates the flags, so a second Back then leaves.
     */
    @Override
    public void onBackPressed() {
        // The flags are checked in order: login, register, verify. Because each listener sets them
        // in pairs, exactly one is true whenever this runs.
        if (inLoginPage)
            super.onBackPressed();
        else if (inRegisterPage) {
            rootLogin.setVisibility(View.VISIBLE);
            rootRegister.setVisibility(View.GONE);
            inLoginPage = true;
            inRegisterPage = false;
        } else if (inVerifyPage) {
            rootLogin.setVisibility(View.VISIBLE);
            rootVerify.setVisibility(View.GONE);
            inLoginPage = true;
            inVerifyPage = false;
        }
    }

}
