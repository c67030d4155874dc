/*
 * Lets the user pick a category and then a service, and submits an order with a link and a mobile
 * number. onCreate binds the views and listeners and then requests the category list. That reply
 * fills spinner1, and choosing a category calls getData, which fills spinner2 with that category's
 * services. The submit button maps the chosen service title back to its id and posts it with the
 * two text fields. Each reply fills one of categorys or products, and the next step searches that
 * list to turn a displayed string back into a key or id.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

import ir.zenvodor.app.Listener.GetString;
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

public class MainActivity extends Enhanced implements AdapterView.OnItemSelectedListener {
    private Spinner spinner1, spinner2;
    private Button btnSubmit;
    private ProgressDialog payDialog;
    /**
     * Id and title pairs for the services of the current category, rebuilt by each getData success
     * and searched by title in the submit handler.
     */
    private ArrayList<StructProduct> products = new ArrayList<>();
    /**
     * Key and value pairs from the category reply, in server order; onItemSelected searches it by
     * value to recover the key that getData needs.
     */
    private ArrayList<StructCategory> categorys = new ArrayList<>();
    private EditText edtLink, edtMobile;
    /**
     * Service id sent by the order request; getParams reads this field, so it holds whatever the
     * latest submit click set, with 0 when no title matched.
     */
    private int id;
    private boolean dialogPayShouldShow = true;
    private ArrayAdapter<String> dataAdapter;

    /**
     * Titles of the current services; being static, it is shared by every instance of this
     * activity, and getData clears and refills it.
     */
    private static ArrayList<String> strings = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Both listener setups run before getCategory, because its reply writes to spinner1, and
        // getData later writes to spinner2, which only addListenerOnButton looks up.
        addListenerOnButton();
        addListenerOnSpinnerItemSelection();

        getCategory();
    }

    /**
     * Requests the category array and turns it into the choices of spinner1. Each element needs
     * string fields "key" and "value": the value is shown and the pair is appended to categorys. A
     * missing field throws and is only logged, so the adapter is not set, but the elements before
     * it are already in categorys.
     */
    public void getCategory(){



        JsonArrayRequest getRequest = new JsonArrayRequest(Config.categories,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            List<String> list = new ArrayList<String>();
                            for(int i=0;i<response.length();i++) {
                                JSONObject obj = response.getJSONObject(i);
                                Log.i("iFollow", "Result : " + obj.getString("key") + " - " + obj.getString("value"));
                                list.add(obj.getString("value"));

                                StructCategory structCategory=new StructCategory();
                                structCategory.key=obj.getString("key");
                                structCategory.value=obj.getString("value");
                                categorys.add(structCategory);

                            }
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(MainActivity.this,
                                    android.R.layout.simple_spinner_item, list);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner1.setAdapter(dataAdapter);


                            // spinner1 is made visible only once its adapter holds the reply's
                            // values.
                            spinner1.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP error shows a dialog whose button only closes it; the
                        // request is not repeated.
                        new AlertDialog.Builder(G.currentActivity)
                                .setTitle("خطا")
                                .setMessage("در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید")
                                .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }
                }
        );
        // A 10000 ms timeout with zero retries means one attempt, and a timeout goes straight to
        // the error listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        G.getInstance().addToRequestQueue(getRequest, "get_category");
    }

    /**
     * Fetches all services and shows those under the category key in spinner2, as
     * ZarinPalActivity.getData does.
     */
    public void getData(final String category, final ProgressDialog progressdialog){

        getDataFromWeb(Config.services, "get_service", null, new GetString() {
            @Override
            public void onSuccess(String result) {
                Log.d("Response", result);
                try {
                    // Both lists are cleared first, so the services of the previous category never
                    // mix with the new ones.
                    strings.clear();
                    products.clear();
                    final JSONObject jsonObjectBase= new JSONObject(result);
                    // The reply is one object holding an array per category key; for key "a" with
                    // elements {id 3, title "x"} and {id 7, title "y"}, spinner2 offers "x" and
                    // "y" and products keeps 3 and 7. A missing key throws, and the catch only
                    // dismisses the dialog.
                    JSONArray data = jsonObjectBase.getJSONArray(category);
                    for (int i = 0; i < data.length(); i++) {
                        final JSONObject jsonObject = data.getJSONObject(i);
                        strings.add(jsonObject.getString("title"));
                        final StructProduct structProduct = new StructProduct();
                        structProduct.id = jsonObject.getInt("id");
                        structProduct.title = jsonObject.getString("title");
                        products.add(structProduct);
                    }
                    // ArrayAdapter keeps the list it is given, so copying the titles means a later
                    // clear of strings does not empty the adapter already on screen.
                    List<String> products = new ArrayList<>();
                    for (String product : strings) {
                        Log.i("iFollow","Result : "+product);
                        products.add(product);
                    }
                    // An empty array hides spinner2; the empty adapter is still set below.
                    if (MainActivity.this.products.size() <= 0) {
                        spinner2.setVisibility(View.GONE);
                    } else {
                        spinner2.setVisibility(View.VISIBLE);
                    }
                    dataAdapter = new ArrayAdapter<>(G.currentActivity, android.R.layout.simple_spinner_item, products);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner2.setAdapter(dataAdapter);
                    // The dialog passed in by onItemSelected is dismissed on every path: here, in
                    // the catch and in onFail.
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
                                // Closing this dialog finishes the activity, unlike the category
                                // error dialog.
                                finish();
                            }
                        })
                        .show();
            }
        });
    }

    public void addListenerOnSpinnerItemSelection() {
        spinner1 = findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(this);
    }

    public void addListenerOnButton() {

        spinner1 = findViewById(R.id.spinner1);
        spinner2 = findViewById(R.id.spinner2);
        btnSubmit = findViewById(R.id.btnSubmit);
        edtLink = findViewById(R.id.edt_link);
        edtMobile = findViewById(R.id.edt_mobile);


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final ProgressDialog progressdialog = new ProgressDialog(G.currentActivity);
                progressdialog.setMessage("در حال ارسال درخواست...");
                progressdialog.setCancelable(false);
                progressdialog.show();

                // Resets the id, then scans products by title. The loop does not break, so with
                // duplicate titles the last match wins. With no selection, getSelectedItem returns
                // null, nothing matches and 0 is sent.
                id = 0;
                for (StructProduct structProduct : products) {
                    if (structProduct.title.equals(spinner2.getSelectedItem()))
                        id = structProduct.id;
                }

                StringRequest postRequest = new StringRequest(Request.Method.POST, Config.order,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("Response", response);
                                String title, stringBtn;
                                try {
                                    // Dismissed before parsing, so the progress dialog closes even
                                    // when the reply is not valid JSON.
                                    progressdialog.dismiss();

                                    final JSONObject jsonObject = new JSONObject(response);
                                    final String jsonResult = jsonObject.getString("result");

                                    // Only a result of exactly "fail" is treated as an error; any
                                    // other value counts as success.
                                    if (jsonObject.getString("result").equals("fail")) {
                                        title = "خطا";
                                        stringBtn = "بستن";
                                    } else {
                                        title = "موفقیت";
                                        stringBtn = "ادامه و پرداخت";
                                        // A success reply must also carry a "data" object. Without
                                        // one this throws, and a toast replaces the dialog.
                                        jsonObject.getJSONObject("data");
                                    }

                                    // getString("msg") throws if the reply lacks it, which also
                                    // leads to the toast instead of this dialog.
                                    new AlertDialog.Builder(G.currentActivity)
                                            .setTitle(title)
                                            .setCancelable(false)
                                            .setMessage(jsonObject.getString("msg"))
                                            .setPositiveButton(stringBtn, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (!jsonResult.equals("fail")) {
                                                    }

                                                }
                                            })
                                            .show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "ثبت نهایی سفارش انجام نشد . با پشتیبانی تماس بگیرید", Toast.LENGTH_LONG).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressdialog.dismiss();
                                // Transport or HTTP errors get the same message as the toast in
                                // the JSON catch, but shown as a dialog.
                                new AlertDialog.Builder(G.currentActivity)
                                        .setTitle("خطا")
                                        .setMessage("ثبت نهایی سفارش انجام نشد . با پشتیبانی تماس بگیرید")
                                        .setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The id goes as a decimal string, so 12 becomes "12"; "is_mobile" is
                        // always "1".
                        params.put("service", "" + id);
                        params.put("link", edtLink.getText().toString());
                        params.put("mobile", edtMobile.getText().toString());
                        params.put("is_mobile", "1");
                        return params;
                    }
                };
                // With zero retries, Volley does not post a timed-out order a second time.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                G.getInstance().addToRequestQueue(postRequest, "order");
            }

        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        // Maps the displayed value back to its category key. The first category with an equal
        // value wins and the loop stops there; a value with no match starts no request.
        for (StructCategory structCategory: categorys) {
            if (parent.getItemAtPosition(pos).toString().equals(structCategory.value)) {

                // One progress dialog is created per matching selection, and getData is
                // responsible for dismissing it.
                final ProgressDialog progressdialog = new ProgressDialog(G.currentActivity);
                progressdialog.setMessage("در حال ارسال درخواست...");
                progressdialog.setCancelable(false);
                progressdialog.show();
                getData(structCategory.key, progressdialog);

                break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
