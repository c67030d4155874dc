/*
 * Lets the signed-in user change their password. A button posts the old password, the new one and
 * its repeat, together with the stored username and session id, then reacts to the server's JSON
 * reply. A "fail" result shows the server message in a dialog and leaves the form in place;
 * "success" shows the message as a toast and closes the screen. Nothing is checked on the device
 * before sending, so all validation of the three fields comes from the server.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class AcountingActivity extends Enhanced {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acounting);

        Button btnChangePass = findViewById(R.id.btnChangePassword);
        final EditText edtOldPass = findViewById(R.id.edtOldPass);
        final EditText edtNewPass = findViewById(R.id.edtNewPass);
        final EditText edtNewPassRe = findViewById(R.id.edtNewPassRe);

        btnChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is not cancelable, so it blocks the screen until a callback dismisses
                // it; both callbacks do that first.
                final ProgressDialog progressDialog = getProgressDialog(AcountingActivity.this);
                progressDialog.show();

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "" + Common.getUsername());
                params.put("sid", "" + Common.getSid());
                params.put("old-password",""+edtOldPass.getText().toString());
                params.put("new-password",""+edtNewPass.getText().toString());
                params.put("re-new-password",""+edtNewPassRe.getText().toString());

                // Uses the overload with an explicit method, which also swaps in the server's
                // error body for onFail.
                getDataFromWeb(Config.userAccountUrl, "change-passwrod", Request.Method.POST, params, new GetString() {
                    @Override
                    public void onSuccess(String data) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            String result = jsonObject.getString("result");
                            final String msg = jsonObject.getString("msg");
                            // Only the exact strings "fail" and "success" are handled; any other
                            // result leaves the form open with nothing shown. A reply lacking
                            // "result" or "msg" throws JSONException, which is only printed.
                            if (result.equals("fail")) {
                                final AlertDialog.Builder builder = getDialog(AcountingActivity.this);
                                builder.setTitle("خطا");
                                builder.setMessage(msg);
                                // The listener is empty, so pressing the button just closes the
                                // dialog and the user can edit the fields again.
                                builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.show();
                            } else if (result.equals("success")) {
                                Toast.makeText(getApplicationContext(),""+msg,Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String errorBody) {
                        // Network or server errors only close the progress dialog; the error text
                        // passed in is not shown.
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }
}
