/*
 * Lets the user pick a category and a service, submit an order, and then either pay through the
 * ZarinPal gateway or finalize the order at once. Categories load into spinner1 in onCreate, and
 * choosing one loads that category's services into spinner2 through getData. Submitting posts the
 * order, and the server's reply gives the amount, an sid and a direct flag. With direct set,
 * finilize runs at once. Otherwise payNewVersion opens the gateway and keeps the sid in static
 * state, which onResume later checks before it calls finilize. The static isFromPayment and
 * intentAddCharge outlive the activity instance, and onCreate skips its setup while a payment is
 * pending.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.My_Library.G;
import ir.zenvodor.app.R;
import ir.zenvodor.app.Struct.StructCategory;
import ir.zenvodor.app.Struct.StructProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZarinPalActivity extends Enhanced implements AdapterView.OnItemSelectedListener{

    private Spinner spinner1, spinner2;
    private Button btnSubmit;
    private ArrayAdapter<String> dataAdapter;
    private ArrayList<StructProduct> products = new ArrayList<>();
    private ArrayList<StructCategory> categorys = new ArrayList<>();
    /**
     * Titles of the current category's services, in the same order as products. It is static, so
     * it is shared by every instance, and each getData call clears and refills it.
     */
    private static ArrayList<String> strings = new ArrayList<>();
    /**
     * Order id from the order response, held as text. The direct path passes it to finilize, and
     * the gateway path copies it into intentAddCharge before leaving the app.
     */
    private String sid = "";
    private boolean direct = false;
    /**
     * Amount from the order response's "amount" field. payNewVersion charges this amount.
     */
    private int fee;
    private String token = "";
    private String title;
    /**
     * Service id sent as "service" in the order POST. It is 0 when no product title matches the
     * spinner2 selection.
     */
    private int id;
    /**
     * Tracking code from the finalize response. The success dialog shows it and its button copies
     * it to the clipboard.
     */
    private String track = "";
    private String merchant = "";
    private EditText edtLink;
    private EditText edtMobile;
    private EditText edtDiscount;
    /**
     * Set true just before the gateway intent starts and reset on the first verification callback,
     * so only one resume after a payment is treated as a payment return.
     */
    private static boolean isFromPayment = false;
    /**
     * Holds the sid across the gateway round trip. A non-null value marks a pending payment, and
     * onResume reads the sid back from it.
     */
    private static Intent intentAddCharge = null;
    AppCompatActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zarin_pal);
        activity = this;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            merchant = bundle.getString("ZpMerchantID");
        }
        else{
            merchant = Common.getZpMerchantID();
        }
        // While a payment is pending, view setup and the category fetch are skipped, so returning
        // from the gateway does not reload the spinners.
        if (intentAddCharge==null){
            addListenerOnButton();
            addListenerOnSpinnerItemSelection();
            getCategory();
        }
    }
    public void getCategory() {
        // Expects a JSON array of objects with "key" and "value". The values become spinner1's
        // items, and each key/value pair is added to categorys so onItemSelected can map a
        // displayed value back to its key.
        JsonArrayRequest getRequest = new JsonArrayRequest(Config.categories,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            List<String> categories = new ArrayList<>();
                            for (int i=0; i<response.length(); i++) {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Log.i("iFollow","Result : "+jsonObject.getString("key")+" - "+jsonObject.getString("value"));
                                categories.add(jsonObject.getString("value"));
                                StructCategory category = new StructCategory();
                                category.key = jsonObject.getString("key");
                                category.value = jsonObject.getString("value");
                                categorys.add(category);
                            }
                            // The adapter gets its own list of values, separate from categorys.
                            // Spinner position i matches the i-th object of the response.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(G.currentActivity, android.R.layout.simple_spinner_item, categories);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            spinner1.setAdapter(dataAdapter);
                            spinner1.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                new AlertDialog.Builder(G.currentActivity)
                        .setTitle("خطا")
                        .setMessage("در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید")
                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
        // Makes one attempt with a 10000 ms timeout and zero retries, so a slow server leads to
        // the error dialog rather than a repeated request.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(getRequest, "get_category");
    }
    /**
     * Fetches all services and shows those under the JSON key name (a category key) in spinner2.
     * The progress dialog is dismissed on every outcome, a parse error included.
     */
    public void getData(final String name, final ProgressDialog progressdialog) {

        getDataFromWeb(Config.services, "get_service", null, new GetString() {
            @Override
            public void onSuccess(String result) {
                Log.d("Response", result);
                try {
                    // Both lists are cleared together so that strings and products stay
                    // index-aligned for the new category.
                    strings.clear();
                    products.clear();
                    final JSONObject jsonObjectBase= new JSONObject(result);
                    // The category key names a top-level array in the services response. A missing
                    // key throws JSONException, and the catch only dismisses the dialog, leaving
                    // spinner2's adapter as it was.
                    JSONArray data = jsonObjectBase.getJSONArray(name);
                    for (int i = 0; i < data.length(); i++) {
                        final JSONObject jsonObject = data.getJSONObject(i);
                        strings.add(jsonObject.getString("title"));
                        final StructProduct structProduct = new StructProduct();
                        structProduct.id = jsonObject.getInt("id");
                        structProduct.title = jsonObject.getString("title");
                        products.add(structProduct);
                    }
                    // This local list hides the products field. It copies strings so the adapter
                    // does not hold the static list that the next getData call clears.
                    List<String> products = new ArrayList<>();
                    for (String product : strings) {
                        Log.i("iFollow","Result : "+product);
                        products.add(product);
                    }
                    // Hides spinner2 for a category with no services. For example, "name": []
                    // gives size 0, so spinner2 becomes GONE.
                    if (ZarinPalActivity.this.products.size() <= 0) {
                        spinner2.setVisibility(View.GONE);
                    } else {
                        spinner2.setVisibility(View.VISIBLE);
                    }
                    dataAdapter = new ArrayAdapter<>(G.currentActivity, android.R.layout.simple_spinner_item, products);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(dataAdapter);
                    progressdialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressdialog.dismiss();
                }
            }

            @Override
            public void onFail(String failString) {
                progressdialog.dismiss();
                new AlertDialog.Builder(G.currentActivity)
                        .setTitle("خطا")
                        .setMessage("در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید")
                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        });
    }

    // Loads the services of a category when it is picked in spinner1
    public void addListenerOnSpinnerItemSelection() {
        // spinner1 was already found in addListenerOnButton. Looking it up again here gives the
        // same view, which now gets this activity as its selection listener.
        spinner1 = findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(this);
    }
    public void addListenerOnButton() {
        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        btnSubmit = findViewById(R.id.btnSubmit);
        edtLink = findViewById(R.id.edt_link);
        edtMobile = findViewById(R.id.edt_mobile);
        edtDiscount = findViewById(R.id.edt_discount);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown at once and dismissed in both the success and the error listener before
                // any dialog or toast appears.
                final ProgressDialog progressdialog = new ProgressDialog(G.currentActivity);
                progressdialog.setMessage("در حال ارسال درخواست...");
                progressdialog.setCancelable(false);
                progressdialog.show();
                // Reset before matching, so a selection that matches no product sends service "0"
                // and an empty title.
                id = 0;
                title = "";
                // Products are matched by title text, and the loop does not break, so with
                // duplicate titles the last match wins. An empty spinner2 gives a null selection,
                // which matches nothing.
                for (StructProduct structProduct : products) {
                    if (structProduct.title.equals(spinner2.getSelectedItem())) {
                        id = structProduct.id;
                        title = structProduct.title;
                    }
                }
                // getParams is called when Volley builds the POST body, so the link, mobile and
                // discount text are read from the fields when the request is sent.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.order,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                Log.d("LOGI", response);
                                try {
                                    // Dismissed before parsing, so a JSONException in the catch
                                    // only shows a toast and never leaves the dialog on screen.
                                    progressdialog.dismiss();
                                    final JSONObject jsonObjectBase = new JSONObject(response);
                                    // Captured as a final local so the dialog's click handler can
                                    // test the result after this callback returns.
                                    final String jsonResult = jsonObjectBase.getString("result");

                                    String _title;
                                    String _confirm;
                                    // Only the exact string "fail" counts as failure. Any other
                                    // result is treated as success and must carry a "data" object.
                                    if (jsonObjectBase.getString("result").equals("fail")) {
                                        _title = "خطا";
                                        _confirm = "بستن";
                                    } else {
                                        _title = "موفقیت";
                                        _confirm = "ادامه و پرداخت";
                                        // "data" is read only on non-fail results. A missing
                                        // "data", "amount", "sid" or "direct" throws
                                        // JSONException, and a toast replaces the dialog.
                                        final JSONObject jsonObject = jsonObjectBase.getJSONObject("data");
                                        fee = jsonObject.getInt("amount");
                                        sid = "" + jsonObject.getInt("sid");
                                        direct = jsonObject.getBoolean("direct");
                                        Log.i("TAG", "Title : " + _title + " - Fee : " + fee);
                                    }
                                    // "msg" is required in both cases, and a missing one goes to
                                    // the catch as well. The dialog cannot be cancelled, so the
                                    // only way out is the positive button.
                                    new AlertDialog.Builder(G.currentActivity)
                                            .setTitle(_title)
                                            .setCancelable(false)
                                            .setMessage(jsonObjectBase.getString("msg"))
                                            .setPositiveButton(_confirm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (!jsonResult.equals("fail")) {
                                                        // Chooses the path. When direct is false, the
                                                        // gateway is charged fee. When direct is true,
                                                        // finalizing happens with no payment: for example,
                                                        // data {"amount":5000,"sid":42,"direct":true} leads
                                                        // to finilize(dialog, "42", "0", "42").
                                                        if (!direct) {
                                                            // The same progress dialog object is shown again and
                                                            // handed on, and the next step dismisses it.
                                                            progressdialog.show();
                                                            payNewVersion(progressdialog, fee);
                                                        } else {
                                                            progressdialog.show();
                                                            finilize(progressdialog, sid, "0", sid);
                                                        }
                                                    }
                                                }
                                            })
                                            .show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ثبت نهایی سفارش انجام نشد . با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressdialog.dismiss();
                        new AlertDialog.Builder(G.currentActivity)
                                .setTitle("خطا")
                                .setMessage("ثبت نهایی سفارش انجام نشد . با پشتیبانی تماس بگیرید")
                                .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("userid", Common.getUserId());
                        params.put("service", "" + id);
                        params.put("link", edtLink.getText().toString());
                        params.put("mobile", edtMobile.getText().toString());
                        params.put("discount", edtDiscount.getText().toString());
                        // Sent as "1" on every order from this screen.
                        params.put("is_mobile", "1");
                        return params;
                    }
                };
                // Zero retries here also means the order POST is sent only once, even when it
                // times out.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                G.getInstance().addToRequestQueue(stringRequest, "order");
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        for (StructCategory category : categorys) {
            if (parent.getItemAtPosition(pos).toString().equals(category.value)) {
                // The progress dialog is created here and passed into getData, which dismisses it
                // on success, on parse error and on failure.
                final ProgressDialog progressdialog = new ProgressDialog(G.currentActivity);
                progressdialog.setMessage("در حال ارسال درخواست...");
                progressdialog.setCancelable(false);
                progressdialog.show();
                getData(category.key, progressdialog);
                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    private void pay(int _fee) {
    }

    /**
     * Builds a ZarinPal payment request from the merchant id given by Common.getZpMerchantID(),
     * the amount (the order's fee), the selected service title as the description, and a
     * custom-scheme callback URL. Only the callback branch for status 100 opens the gateway. Every
     * other status dismisses the dialog and shows a toast.
     */
    private void payNewVersion(final ProgressDialog progressDialog, int amount) {
        final ZarinPal purchase = ZarinPal.getPurchase(this);
        final PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
        paymentRequest.setMerchantID(Common.getZpMerchantID());
        paymentRequest.setAmount(amount);
        paymentRequest.setDescription(title);
        paymentRequest.setCallbackURL("myfollow98://zarinpalpayment");
        purchase.startPayment(paymentRequest, new OnCallbackRequestPaymentListener() {
            @Override
            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                if (status == 100) {
                    // Both static fields are set before startActivity, so they are already in
                    // place when the activity resumes or is recreated after the gateway.
                    isFromPayment = true;
                    // The new intent is used only as a holder for the sid string extra, which
                    // onResume reads back.
                    intentAddCharge = new Intent();
                    intentAddCharge.putExtra("sid", "" + sid);
                    log("Payment State : "+isFromPayment);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // Opens the gateway using the intent that the library gives to the callback.
                    startActivity(intent);
                } else {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "عدم پرداخت :(", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts sid, RefID, userid and Au to the finalize endpoint. The gateway path passes the
     * verified refID and the payment authority. The direct path passes the sid as RefID and "0" as
     * Au. On a non-fail result, the dialog shows order.msg with order.Tracking, and its button
     * copies the code and closes the activity.
     */
    private void finilize(final ProgressDialog progressDialog, final String refID, final String Au, final String _sid) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.finalize,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d("Response", response);
                        try {
                            // The dialog is dismissed before parsing, so a JSONException only logs
                            // the error and the activity stays open with no dialog.
                            progressDialog.dismiss();
                            final JSONObject jsonObjectBase = new JSONObject(response);
                            final String jsonResult = jsonObjectBase.getString("result");
                            String _title;
                            String _alarm;
                            String _confirm;
                            if (jsonObjectBase.getString("result").equals("fail")) {
                                _title = "خطا";
                                _alarm = jsonObjectBase.getString("msg");
                                _confirm = "بستن";
                            } else {
                                // A non-fail result must hold an "order" object with "Tracking"
                                // and "msg". If either is missing, the catch runs.
                                final JSONObject jsonObject = jsonObjectBase.getJSONObject("order");
                                track = jsonObject.getString("Tracking");
                                _title = "موفقیت";
                                _alarm = jsonObject.getString("msg") + "\n کد پیگیری : " + track;
                                _confirm = "بستن و کپی کد پیگیری";
                            }
                            new AlertDialog.Builder(G.currentActivity)
                                    .setTitle(_title)
                                    .setMessage(_alarm)
                                    .setCancelable(false)
                                    .setPositiveButton(_confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only a success copies the tracking code. Both
                                            // outcomes clear the pending payment and close the
                                            // screen.
                                            if (!jsonResult.equals("fail")) {
                                                setClipboard(G.context, track);
                                            }
                                            // Clearing the static intent lets the next launch run
                                            // the full setup in onCreate.
                                            intentAddCharge = null;
                                            activity.finish();
                                        }
                                    })
                                    .show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout failure closes the activity through the dialog's only
                // button.
                progressDialog.dismiss();
                new AlertDialog.Builder(G.currentActivity)
                        .setTitle("خطا")
                        .setCancelable(false)
                        .setMessage("ثبت نهایی سفارش انجام نشد . با پشتیبانی تماس بگیرید")
                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        })
                        .show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("sid", _sid);
                params.put("RefID", refID);
                params.put("userid", Common.getUserId());
                params.put("Au", "" + Au);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(stringRequest, "finalize");
    }

    /**
     * Copies text as plain text, using the given label, into the primary clip of the system
     * clipboard of the given context.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("کد پیگیری کپی شد", text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first launch included, using the data URI of the launching
        // intent. The verification result is acted on only when isFromPayment is set, so ordinary
        // resumes ignore it.
        final Uri uri = getIntent().getData();
        final ZarinPal purchase = ZarinPal.getPurchase(this);
        purchase.verificationPayment(uri, new OnCallbackVerificationPaymentListener() {
            @Override
            public void onCallbackResultVerificationPayment(boolean isPaymentSuccess, String refID, PaymentRequest paymentRequest) {
                if (isFromPayment) {
                    // Reset before anything else, so a later resume cannot finalize the same
                    // payment a second time.
                    isFromPayment = false;
                    if (isPaymentSuccess) {
                        String message = "پرداخت انجام شد :) ";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        final ProgressDialog progressdialog = new ProgressDialog(activity);
                        progressdialog.setMessage("در حال ارسال درخواست...");
                        progressdialog.setCancelable(false);
                        progressdialog.show();
                        if (intentAddCharge != null) {
                            // The sid is read from the static intent and not from the sid field,
                            // because a recreated activity instance starts with sid as "".
                            finilize(progressdialog, refID, paymentRequest.getAuthority(), intentAddCharge.getStringExtra("sid"));
                        }
                    } else {
                        // On a failed payment the activity closes, and clearing the pending
                        // intent lets the next launch run the normal setup in onCreate again.
                        intentAddCharge = null;
                        // finish comes before the toast. The toast uses the application context,
                        // so it still shows after the activity closes.
                        activity.finish();
                        String message = "پرداخت انجام نشد :(";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
}
