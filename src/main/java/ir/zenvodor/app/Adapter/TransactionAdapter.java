/*
 * Shows StructTransaction records in a RecyclerView using adapter_transaction rows, with a tap
 * opening a details dialog. The constructor keeps the caller's list, and onCreateViewHolder
 * inflates a row and caches its views. onBindViewHolder fills in the number and the formatted
 * amount, picks a type label from reason, and picks a status label and row colour from status. It
 * then sets a click listener that shows an AlertDialog from the activity, whose message is
 * rendered from HTML but, unlike the order list, has no clickable links.
 */
package ir.zenvodor.app.Adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.R;
import ir.zenvodor.app.Struct.StructTransaction;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    private ArrayList<StructTransaction> lists = new ArrayList<>();
    /**
     * Context for the details dialog created on each tap.
     */
    private AppCompatActivity activity;

    public TransactionAdapter(AppCompatActivity activity, ArrayList<StructTransaction> lists) {
        this.lists=lists;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_transaction, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // reason, status and created_at must be non-null, since equals and split are called on
        // them.
        StructTransaction structTransaction=lists.get(i);
        viewHolder.txtCount.setText(structTransaction.number+"");
        // Formatted by Common.getPriceFormat: "1500000" becomes "1,500,000", and an unparsable
        // amount becomes "0".
        viewHolder.txtPrice.setText(Common.getPriceFormat(structTransaction.amount)+"");
        // Codes "0" and "1" map to their own labels; every other value, including any unknown
        // code, gets the third label.
        if(structTransaction.reason.equals("0"))
            viewHolder.txtType.setText("افزایش اعتبار");
        else if(structTransaction.reason.equals("1"))
            viewHolder.txtType.setText("ثبت سفارش");
        else
            viewHolder.txtType.setText("کمیسیون");

        // Same mapping as for orders: only "1" counts as complete and gets the first colour.
        if(structTransaction.status.equals("1"))
        {
            viewHolder.txtState.setText("کامل");
            viewHolder.rootTransaction.setBackgroundColor(Color.parseColor("#aa004d00"));
        }
        else
        {
            viewHolder.txtState.setText("ناقص");
            viewHolder.rootTransaction.setBackgroundColor(Color.parseColor("#aa4d1300"));
        }
        // Needs a space between date and time; "A B" splits into "A" and "B", and a value without
        // a space makes date[1] throw.
        String date[]=structTransaction.created_at.split(" ");
        // Captured by the listener, so each tap shows the transaction that was bound when the row
        // was last bound.
        final String msgDialog="کد پیگیری داخلی : <b>"+structTransaction.sid+"</b>" +
                "<br>کد پیگیری درگاه : <b>"+structTransaction.RefID+"</b> " +
                "<br>تاریخ : <b>"+date[0]+"</b> " +
                "<br>ساعت : <b>"+date[1]+"</b>";
        viewHolder.rootTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("جزئیات");
                builder.setMessage(Html.fromHtml(msgDialog));
                // The listener does nothing; the button only closes the dialog, which AlertDialog
                // does by itself after the click.
                builder.setPositiveButton("خب",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                // show() on the builder creates the dialog and displays it in one call.
                builder.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    class ViewHolder extends RecyclerView.ViewHolder{
        protected TextView txtCount,txtPrice,txtType,txtState;
        protected ViewGroup rootTransaction;
        public ViewHolder(View itemView) {
            super(itemView);
            txtCount=itemView.findViewById(R.id.txtCount);
            txtPrice=itemView.findViewById(R.id.txtPrice);
            txtType=itemView.findViewById(R.id.txtType);
            txtState=itemView.findViewById(R.id.txtState);
            rootTransaction=itemView.findViewById(R.id.rootTransaction);
        }
    }
}
