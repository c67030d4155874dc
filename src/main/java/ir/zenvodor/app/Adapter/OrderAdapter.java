/*
 * Shows a list of StructOrder records in a RecyclerView, one adapter_order row per entry, and
 * opens a details dialog when a row is tapped. The constructor keeps the caller's list itself, so
 * getItemCount and each bind read that list directly and later changes to it show only after the
 * adapter is notified. onCreateViewHolder inflates a row and caches its views in ViewHolder.
 * onBindViewHolder fills them, colours the row by status, and builds the HTML message that the
 * row's click listener shows in an AlertDialog created from the activity.
 */
package ir.zenvodor.app.Adapter;

import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.R;
import ir.zenvodor.app.Struct.StructOrder;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private ArrayList<StructOrder> lists = new ArrayList<>();
    /**
     * Used as the context of the details dialog built on each tap.
     */
    private AppCompatActivity activity;

    public OrderAdapter(AppCompatActivity activity, ArrayList<StructOrder> lists) {
        this.lists=lists;
        this.activity=activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_order, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Each bind reads the entry at position i; status, link and created_at must be non-null
        // because methods are called on them.
        StructOrder structOrder=lists.get(i);
        viewHolder.txtCount.setText(structOrder.number+"");
        // The amount goes through Common.getPriceFormat, so "250000" shows as "250,000" and a
        // non-numeric amount shows as "0".
        viewHolder.txtPrice.setText(Common.getPriceFormat(structOrder.amount)+"");
        viewHolder.txtPhone.setText(structOrder.mobile+"");
        // Only status "1" gets the complete label and the first background colour; every other
        // value falls to the incomplete branch.
        if(structOrder.status.equals("1"))
        {
            viewHolder.txtState.setText("کامل");
            viewHolder.rootTransaction.setBackgroundColor(Color.parseColor("#aa004d00"));
        }
        else
        {
            viewHolder.txtState.setText("ناقص");
            viewHolder.rootTransaction.setBackgroundColor(Color.parseColor("#aa4d1300"));
        }
        String link;
        // Only links containing the Instagram web address are wrapped in an anchor with a fixed
        // label; any other value is inserted as given.
        if(structOrder.link.contains("https://www.instagram.com"))
        {
            link="<a href=\""+structOrder.link+"\">نمایش لینک</a>";
        }
        else{
            link=structOrder.link;
        }
        // created_at is expected to be a date and a time separated by a space: "A B" gives
        // date[0]="A" and date[1]="B", while a value without a space leaves one element and
        // date[1] throws.
        String date[]=structOrder.created_at.split(" ");
        // Built once per bind and captured by the listener, so the dialog shows the values of the
        // order bound to the row at that moment.
        final String msgDialog=
                "لینک/کاربر اینستاگرام : <b>"+link+"</b> " +
                "<br>شماره سرویس : <b>"+structOrder.service+"</b> " +
                "<br>کد پیگیری درگاه : <b>"+structOrder.RefID+"</b> " +
                "<br>کد پیگیری خارجی : <b>"+structOrder.Tracking+"</b> " +
                "<br>کد پیگیری داخلی : <b>"+structOrder.sid+"</b> " +
                "<br>تاریخ : <b>"+date[0]+"</b> " +
                "<br>ساعت : <b>"+date[1]+"</b>";
        // Replaced on every bind, so a recycled row never opens the dialog of the order it showed
        // before.
        viewHolder.rootTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The positive button has no listener, so it only dismisses the dialog.
                AlertDialog d = new AlertDialog.Builder(activity)
                        .setTitle("جزئیات")
                        .setPositiveButton("خب", null)
                        .setMessage(Html.fromHtml(msgDialog))
                        .create();
                d.show();
                // Make links in the message clickable; the message view exists only after show()
                ((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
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

    /**
     * Views are looked up once per inflated row and reused on every later bind of that row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        protected TextView txtCount,txtPrice,txtPhone,txtState;
        protected ViewGroup rootTransaction;
        public ViewHolder(View itemView) {
            super(itemView);
            txtCount=itemView.findViewById(R.id.txtCount);
            txtPrice=itemView.findViewById(R.id.txtPrice);
            txtPhone=itemView.findViewById(R.id.txtPhone);
            txtState=itemView.findViewById(R.id.txtState);
            rootTransaction=itemView.findViewById(R.id.rootTransaction);
        }
    }
}
