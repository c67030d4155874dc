/*
 * Shows a list of transactions. When the screen is created, it posts the stored username and sid
 * to the transaction endpoint through getDataFromWeb, and a progress dialog stays up until a
 * callback arrives. If the reply's result is "fail", its msg appears in a dialog. If the result is
 * "success", each entry of data.transactions becomes a StructTransaction, read from the last array
 * entry down, and the list is bound to a vertical RecyclerView. Any JSON error shows a toast, a
 * failed request only closes the dialog, and any other result does nothing further.
 */
package ir.zenvodor.app.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;

import ir.zenvodor.app.Adapter.TransactionAdapter;
import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;
import ir.zenvodor.app.R;
import ir.zenvodor.app.Struct.StructTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends Enhanced {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // The dialog is shown before the request and dismissed first in both callbacks, so it
        // closes on every outcome.
        final ProgressDialog progressDialog = getProgressDialog(this);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        // The "" + prefix turns the returned value into a String, so a null is sent as the text
        // "null".
        params.put("username", "" + Common.getUsername());
        params.put("sid", "" + Common.getSid());
        getDataFromWeb(Config.tramsactionUrl, "transactioin_list", Request.Method.POST, params, new GetString() {
            @Override
            public void onSuccess(String data) {
                progressDialog.dismiss();
                Log.i("LOG", "Transaction data : " + data);
                try {
                    JSONObject transactionsObject = new JSONObject(data);
                    String result = transactionsObject.getString("result");
                    // A reply missing "msg" throws here and only a toast is shown, even when result
                    // is "success".
                    String msg = transactionsObject.getString("msg");
                    if (result.equals("fail")) {
                        AlertDialog.Builder builder = getDialog(TransactionActivity.this);
                        builder.setTitle("خطا");
                        builder.setMessage(msg);
                        builder.setPositiveButton("خب", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    } else if (result.equals("success")) {
                        ArrayList<StructTransaction> transactions = new ArrayList<>();
                        RecyclerView lstTransaction = findViewById(R.id.lstTransaction);
                        TransactionAdapter adapter = new TransactionAdapter(TransactionActivity.this, transactions);
                        lstTransaction.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        lstTransaction.setLayoutManager(linearLayoutManager);
                        // A reply without data or transactions throws here, which skips setAdapter
                        // and shows the toast below.
                        JSONArray transactionArray = transactionsObject.getJSONObject("data").getJSONArray("transactions");
                        // The loop is a reverse walk numbered from the end. With 4 entries, i=3
                        // gives number 1 and i=0 gives number 4, so the last array entry is listed
                        // first as item 1.
                        for (int i = transactionArray.length() - 1; i >= 0; i--) {
                            StructTransaction transaction = new StructTransaction();
                            JSONObject transactionObject = transactionArray.getJSONObject(i);
                            transaction.number = transactionArray.length() - i;
                            // Every key is required. One entry lacking any of them throws and
                            // drops the whole list, not just that entry.
                            transaction.id = transactionObject.getString("id");
                            transaction.sid = transactionObject.getString("sid");
                            transaction.RefID = transactionObject.getString("RefID");
                            transaction.amount = transactionObject.getString("amount");
                            transaction.reason = transactionObject.getString("reason");
                            transaction.after_charge = transactionObject.getString("after_charge");
                            transaction.before_charge = transactionObject.getString("before_charge");
                            transaction.status = transactionObject.getString("status");
                            transaction.user = transactionObject.getString("user");
                            transaction.direct = transactionObject.getString("direct");
                            transaction.subset = transactionObject.getString("subset");
                            transaction.created_at = transactionObject.getString("created_at");
                            transaction.updated_at = transactionObject.getString("updated_at");
                            transactions.add(transaction);
                        }
                        // The adapter is set after the loop, once all parsed transactions are in
                        // the list given to it.
                        lstTransaction.setAdapter(adapter);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // The toast asks the user to re-enter the app. It appears for any parse
                    // failure, whether the cause is the top-level keys or a single entry.
                    Toast.makeText(getApplicationContext(), "در هنگام دریافت اطلاعات دچار مشکل شده ایم لطفا دوباره وارد برنامه شوید", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(String errorBody) {
                // A failed request closes the progress dialog and shows nothing else.
                progressDialog.dismiss();

            }
        });
    }
}
