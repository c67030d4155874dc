/*
 * Tops up the user's account through the ZarinPal payment gateway in three steps. A button posts
 * the entered amount to the server, which answers with a session id. That amount and id start a
 * gateway payment whose callback URL brings the user back. On resume, the gateway result is
 * verified; if it is paid, finilize posts the reference id and authority to the server and shows
 * the server's message before closing. Two static fields carry the pending-payment flag and the
 * session id across that round trip.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.My_Library.G;
import ir.zenvodor.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeAcountActivity extends Enhanced {

    /**
     * Static, so the flag survives when this activity instance is replaced while the user is in
     * the gateway. It is set only after the gateway accepts the request, and cleared as soon as a
     * verification result is handled, so a later ordinary resume does nothing.
     */
    private static boolean isFromPayment = false;
    /**
     * Used only as a carrier for the server session id extra; it is never started.
     */
    private static Intent intentAddCharge = null;
    /**
     * Set in onCreate; the verification and final-dialog callbacks call finish on it.
     */
    AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_acount);

        activity = this;

        Button btnPay = findViewById(R.id.btnPay);
        final EditText edtAmount = findViewById(R.id.edtAmount);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field is cleared at once, so the amount used later comes from this captured
                // string, not from the view.
                final String amount = edtAmount.getText().toString();
                edtAmount.setText("");

                final ProgressDialog progressDialog = getProgressDialog(ChargeAcountActivity.this);
                progressDialog.show();

                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", "" + Common.getSid());
                params.put("username", "" + Common.getUsername());
                params.put("amount", "" + amount);

                // On success the reply carries a data object whose sid is kept through the gateway
                // round trip and sent back in the verify call.
                getDataFromWeb(Config.chargeAcountRequestUrl, "charge_acount_request", Request.Method.POST, params, new GetString() {
                    @Override
                    public void onSuccess(String data) {
                        Log.i("LOG", "charge_acount_request Data : " + data);
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String result = jsonObject.getString("result");
                            final String msg = jsonObject.getString("msg");
                            if (result.equals("fail")) {
                                final AlertDialog.Builder builder = getDialog(ChargeAcountActivity.this);
                                builder.setTitle("خطا");
                                builder.setMessage(msg);
                                builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            } else if (result.equals("success")) {

                                String sid = new JSONObject(data).getJSONObject("data").getString("sid");

                                // Built on G.currentActivity, which Enhanced.onResume sets to the
                                // activity resumed most recently.
                                ProgressDialog paymentDialog = new ProgressDialog(G.currentActivity);
                                paymentDialog.setMessage("درحال ارسال به درگاه پرداخت...");
                                paymentDialog.setCancelable(false);
                                paymentDialog.show();
                                // The amount must parse as an int here; the surrounding catch
                                // handles only JSONException, so a NumberFormatException would not
                                // be caught by it.
                                payNewVersion(paymentDialog,Integer.parseInt(amount),sid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorBody) {
                        Log.i("LOG", "Error to get data");
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void pay(final int fee, final String sid) {
    }

    /**
     * Fills a payment request with the merchant id from Common, the amount in the same units the
     * user typed, a fixed description, and the custom-scheme callback URL the gateway reports back
     * to.
     */
    private void payNewVersion(final ProgressDialog progressDialog, int fee, final String sid) {

        ZarinPal purchase = ZarinPal.getPurchase(this);

        PaymentRequest payment = ZarinPal.getPaymentRequest();

        payment.setMerchantID(Common.getZpMerchantID());
        payment.setAmount(fee);
        payment.setDescription("افزایش شارژ");
        payment.setCallbackURL("myfollow98://zarinpalpaymentaddcharge");

        purchase.startPayment(payment, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {

                // Only status 100 goes on to the gateway; any other code shows a toast and does
                // not set the pending flag.
                if (status == 100) {

                    // The flag and sid are stored before leaving for the gateway, because the
                    // return is handled in onResume, possibly by a new instance.
                    isFromPayment = true;
                    intentAddCharge = new Intent();
                    intentAddCharge.putExtra("sid", "" + sid);
                    log("Payment State : " + isFromPayment);

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Starts the intent the library hands back, which takes the user to the
                    // gateway.
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "عدم پرداخت :(", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        //now activity visible
        Uri uri = this.getIntent().getData();

        ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.verificationPayment(uri, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {

                if (isFromPayment) {
                    isFromPayment = false;
                    String message;
                    // On success a toast is shown and finilize reports the payment to the server;
                    // on failure the screen closes without any server call.
                    if (isPaymentSuccess) {
                        message = "پرداخت انجام شد :) ";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        // verify payment with the server
                        if (intentAddCharge != null) {
                            finilize(intentAddCharge.getStringExtra("sid"), refID, paymentRequest.getAuthority());
                        }
                    } else {
                        activity.finish();
                        message = "پرداخت انجام نشد :(";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts the stored session id, gateway reference id, authority and user id. It then shows the
     * server's message in a non-cancelable dialog whose button closes this screen.
     */
    private void finilize(final String sid, final String refID, String authority) {
        final ProgressDialog progressDialog = new ProgressDialog(G.currentActivity);
        progressDialog.setMessage("در حال تکمیل پرداخت...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", "" + sid);
        params.put("RefID", "" + refID);
        params.put("userid", "" + Common.getUserId());
        params.put("Au", "" + authority);

        getDataFromWeb(Config.chargeAcountVerifyUrl, "charge_acount_verify", Request.Method.POST, params, new GetString() {
            @Override
            public void onSuccess(String data) {
                Log.i("LOG", "charge_acount_verify Data : " + data);
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The result value is fetched but not used: a reply missing it throws
                    // JSONException and no dialog appears, while the message is shown for any
                    // result.
                    jsonObject.getString("result");
                    final String msg = jsonObject.getString("msg");
                    final AlertDialog.Builder builder = getDialog(ChargeAcountActivity.this);
                    builder.setTitle("جزئیات");
                    builder.setCancelable(false);
                    builder.setMessage(msg);
                    builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
                    builder.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorBody) {
                Log.i("LOG", "Error to get data");
                // On failure only the dialog is dismissed; the screen stays open with no message.
                progressDialog.dismiss();
            }
        });
    }
}
