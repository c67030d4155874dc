package ir.zenvodor.app;

import static ir.zenvodor.app.OrderActivityTest.row;
import static ir.zenvodor.app.OrderActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import ir.zenvodor.app.Activity.TransactionActivity;
import ir.zenvodor.app.My_Library.Common;

import org.json.JSONObject;
import org.junit.Test;

public class TransactionActivityTest extends AppTest {

    @Test
    public void creditAndOrderTransactionsWithDetails() throws Exception {
        signIn();
        credit(50000);
        order(true);
        TransactionActivity screen = start(TransactionActivity.class);
        RecyclerView list = screen.findViewById(R.id.lstTransaction);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        View order = row(list, 0);
        assertEquals("1", text(order, R.id.txtCount));
        assertEquals("30,000", text(order, R.id.txtPrice));
        assertEquals("ثبت سفارش", text(order, R.id.txtType));
        assertEquals("کامل", text(order, R.id.txtState));
        View credit = row(list, 1);
        assertEquals("افزایش اعتبار", text(credit, R.id.txtType));
        assertEquals("50,000", text(credit, R.id.txtPrice));

        JSONObject first = post("/user_transactions", "username", Common.getUsername(), "sid", Common.getSid())
                .getJSONObject("data").getJSONArray("transactions").getJSONObject(0);
        credit.findViewById(R.id.rootTransaction).performClick();
        assertTrue(dialogMessage().startsWith("کد پیگیری داخلی : " + first.getString("sid")));
    }
}
