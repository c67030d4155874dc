/*
 * Shows a list of orders. When the screen is created, it posts the stored username and sid to the
 * order endpoint through the base class's getDataFromWeb, and a progress dialog stays open until a
 * callback arrives. If the reply's result is "fail", its msg appears in a dialog. If the result is
 * "success", each entry of data.payments becomes a StructOrder, read from the last array entry
 * down, and the list is bound to a vertical RecyclerView. Any other result, a failed request or a
 * JSON error leaves the screen with no list.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.android.volley.Request;

import ir.zenvodor.app.Adapter.OrderAdapter;
import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.R;
import ir.zenvodor.app.Struct.StructOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends Enhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The dialog is shown before the request starts and is dismissed first thing in both
        // callbacks, so it closes whatever the reply holds.
        final ProgressDialog progressDialog = getProgressDialog(this);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        // The "" + prefix makes a String of whatever Common returns, so a null is sent as the text
        // "null" and the key is still included.
        params.put("username", "" + Common.getUsername());
        params.put("sid", "" + Common.getSid());
        getDataFromWeb(Config.orderUrl, "order_list", Request.Method.POST, params, new GetString() {
            @Override
            public void onSuccess(String data) {
                progressDialog.dismiss();
                Log.i("LOG", "order data : " + data);
                try {
                    JSONObject ordersObject = new JSONObject(data);
                    // getString throws JSONException when a key is absent, so a reply without
                    // result or msg goes straight to the catch, which only prints the stack trace.
                    String result = ordersObject.getString("result");
                    String msg = ordersObject.getString("msg");
                    if (result.equals("fail")) {
                        AlertDialog.Builder builder = getDialog(OrderActivity.this);
                        builder.setTitle("خطا");
                        builder.setMessage(msg);
                        builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    } else if (result.equals("success")) {
                        ArrayList<StructOrder> orders = new ArrayList<>();
                        RecyclerView lstOrder = findViewById(R.id.lstOrder);
                        OrderAdapter adapter = new OrderAdapter(OrderActivity.this, orders);
                        lstOrder.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        lstOrder.setLayoutManager(linearLayoutManager);
                        // Both data and payments must be present. Otherwise the catch runs before
                        // setAdapter, and the RecyclerView never gets an adapter.
                        JSONArray orderArray = ordersObject.getJSONObject("data").getJSONArray("payments");
                        // The loop walks the array from its last entry down and numbers items by
                        // their position from the end. With 3 entries, i=2 gives number 1, i=1
                        // gives 2 and i=0 gives 3, so the last array entry is listed first as item
                        // 1.
                        for (int i = orderArray.length() - 1; i >= 0; i--) {
                            StructOrder order = new StructOrder();
                            JSONObject orderObject = orderArray.getJSONObject(i);
                            order.number = orderArray.length() - i;
                            // Every field is read with getString, so one entry missing any of
                            // these keys throws and stops the whole list, even though earlier
                            // entries were already added.
                            order.id = orderObject.getString("id");
                            order.sid = orderObject.getString("sid");
                            order.amount = orderObject.getString("amount");
                            order.link = orderObject.getString("link");
                            order.mobile = orderObject.getString("mobile");
                            order.service = orderObject.getString("service");
                            order.status = orderObject.getString("status");
                            order.RefID = orderObject.getString("RefID");
                            order.Tracking = orderObject.getString("Tracking");
                            order.server_tracking = orderObject.getString("server_tracking");
                            order.is_mobile = orderObject.getString("is_mobile");
                            order.user = orderObject.getString("user");
                            order.description = orderObject.getString("description");
                            order.created_at = orderObject.getString("created_at");
                            order.updated_at = orderObject.getString("updated_at");
                            orders.add(order);
                        }
                        // The adapter is attached only after the loop, once every parsed order is
                        // in the list that was handed to it.
                        lstOrder.setAdapter(adapter);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFail(String errorBody) {
                // A failed request only closes the progress dialog, and no message is shown.
                progressDialog.dismiss();

            }
        });
    }
}
