/*
 * Looks up the state of a single order. Each tap on the button posts the text of the order-id
 * field to the status endpoint through the shared Volley queue in G, behind a progress dialog the
 * user cannot cancel. A "fail" reply shows its msg in an error dialog, and any other reply shows
 * data.status and data.remains. A malformed reply shows a toast, and a network error shows a fixed
 * error dialog. Dialogs are built on G.currentActivity rather than on this activity, and the
 * activity's context is wrapped by Calligraphy.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.My_Library.G;
import ir.zenvodor.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StateActivity extends Enhanced {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state);
        Button btnState = findViewById(R.id.btnState);
        // The field is final so the getParams override below can read it when the request is sent.
        final EditText edtState = findViewById(R.id.edt_state);

        btnState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // setCancelable(false) stops the user from closing the dialog while waiting. Both
                // the response listener and the error listener dismiss it.
                final ProgressDialog progressDialog = new ProgressDialog(G.currentActivity);
                progressDialog.setMessage("درحال دریافت اطلاعات...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Each tap builds a new request on the app's one queue, so repeated taps send
                // separate requests.
                StringRequest objectRequest = new StringRequest(Request.Method.POST, Config.status, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);
                        try {

                            // The dialog is dismissed before parsing, so a JSONException below
                            // still leaves the progress dialog closed.
                            progressDialog.dismiss();

                            JSONObject result = new JSONObject(response);
                            String massage;
                            // Only "fail" counts as an error. Any other result is read as success
                            // and must carry data.status and data.remains. Otherwise the
                            // JSONException shows a toast instead of the dialog.
                            if (result.getString("result").equals("fail")) {
                                massage = result.getString("msg");
                                new AlertDialog.Builder(G.currentActivity)
                                        .setTitle("خطا")
                                        .setMessage(massage)
                                        .setCancelable(false)
                                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        })
                                        .show();

                            } else {
                                JSONObject jsonObject = result.getJSONObject("data");
                                // Builds two lines, status first and then remains, each inserted
                                // as the raw string taken from data.
                                massage = " وضعیت : " + jsonObject.getString("status") + "\n " + "باقیمانده : " + jsonObject.getString("remains");
                                new AlertDialog.Builder(G.currentActivity)
                                        .setTitle("موفقیت")
                                        .setMessage(massage)
                                        .setCancelable(false)
                                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        })
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // This catch is reached when the body is not valid JSON or lacks
                            // result, msg or the data fields. The user then sees this toast and no
                            // dialog.
                            Toast.makeText(getApplicationContext(), "در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error path runs on a network failure, an HTTP error status or the
                        // timeout set below. It closes the progress dialog and shows a fixed
                        // message, and this dialog can still be cancelled with back.
                        progressDialog.dismiss();
                        new AlertDialog.Builder(G.currentActivity)
                                .setTitle("خطا")
                                .setMessage("در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید")
                                .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .show();

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("order_id", edtState.getText().toString());
                        return params;
                    }
                };
                // A 10000 ms timeout with 0 retries means a single attempt. If no reply comes
                // within about ten seconds, the error listener runs.
                objectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                G.getInstance().addToRequestQueue(objectRequest, "order_state");
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its configured fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
