/*
 * Checks the order list for a user with one paid and one unpaid order. Both are listed newest
 * first and numbered from 1, each with its price, a state label and a background colour that
 * depends on the state. Tapping a row opens a dialog with the order's details and a clickable
 * link.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import ir.zenvodor.app.Activity.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderActivityTest extends AppTest {

    /**
     * Measuring and laying out the list at a fixed 1000 by 2000 makes the layout manager create
     * its rows, so findViewByPosition can return them; a position that is not laid out gives null.
     */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.rootTransaction).getBackground()).getColor();
    }

    @Test
    public void ordersNewestFirstWithDetails() throws Exception {
        signIn();
        credit(30000);
        order(true);
        // The unpaid order is placed second, so it is the newest and comes first in the list.
        order(false);
        OrderActivity screen = start(OrderActivity.class);
        RecyclerView list = screen.findViewById(R.id.lstOrder);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        View newest = row(list, 0);
        // Numbers follow the list position rather than the order id, and the price 30000 is
        // grouped as 30,000.
        assertEquals("1", text(newest, R.id.txtCount));
        assertEquals("30,000", text(newest, R.id.txtPrice));
        assertEquals("ناقص", text(newest, R.id.txtState));
        assertEquals(Color.parseColor("#aa4d1300"), colour(newest));
        View paid = row(list, 1);
        assertEquals("2", text(paid, R.id.txtCount));
        assertEquals("کامل", text(paid, R.id.txtState));
        assertEquals(Color.parseColor("#aa004d00"), colour(paid));

        // Tapping a row opens its details dialog. The link in the message becomes a URLSpan, and
        // LinkMovementMethod makes it clickable.
        paid.findViewById(R.id.rootTransaction).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("شماره سرویس : 1"));
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://www.instagram.com/someone", links[0].getURL());
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
    }
}
