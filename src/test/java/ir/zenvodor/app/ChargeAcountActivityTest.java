/*
 * Tests adding wallet credit. Non-numeric input is rejected with a dialog. A valid amount starts
 * an intent to the payment gateway. That intent's return link is then fed to a fresh screen, which
 * either reports failure or, with Status=OK, verifies the payment and raises the balance; the new
 * balance is checked on the server.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import ir.zenvodor.app.Activity.ChargeAcountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChargeAcountActivityTest extends AppTest {

    /** Asks for credit and returns the intent that the ZarinPal gateway hands back. */
    private static Intent pay(String amount) {
        ChargeAcountActivity screen = start(ChargeAcountActivity.class);
        type(screen, R.id.edtAmount, amount);
        click(screen, R.id.btnPay);
        // The outgoing intent is started only after the server answers the charge request, so the
        // helper waits for it before taking it off the queue.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void addCreditThroughTheGateway() throws Exception {
        signIn();
        ChargeAcountActivity screen = start(ChargeAcountActivity.class);
        // Text that is not a number is refused on the screen itself, with a dialog, and the screen
        // stays open.
        type(screen, R.id.edtAmount, "ten");
        click(screen, R.id.btnPay);
        pressOk("مبلغ را به تومان و به عدد وارد کنید");
        assertFalse(screen.isFinishing());

        Intent unpaid = pay("25000");
        // The returned link targets the app's own callback, carrying the Authority parameter and,
        // unchanged, a failed status.
        assertTrue(unpaid.getDataString().startsWith("myfollow98://zarinpalpaymentaddcharge?Authority="));
        // Started with that unchanged link, a fresh screen finishes at once, toasts the failure
        // and adds no credit.
        assertTrue(start(ChargeAcountActivity.class, unpaid).isFinishing());
        assertEquals("پرداخت انجام نشد :(", ShadowToast.getTextOfLatestToast());
        assertEquals(0, balance());

        Intent back = pay("25000");
        // Switching Status to OK makes the link look like a paid return. The screen then verifies
        // with the server, toasts success and shows the credited amount in a dialog before
        // finishing.
        Uri paid = Uri.parse(back.getDataString().replace("Status=NOK", "Status=OK"));
        ChargeAcountActivity returned = start(ChargeAcountActivity.class, new Intent(Intent.ACTION_VIEW, paid));
        assertEquals("پرداخت انجام شد :) ", ShadowToast.getTextOfLatestToast());
        pressOk("اعتبار شما 25000 تومان افزایش یافت");
        assertTrue(returned.isFinishing());
        assertEquals(25000, balance());
    }
}
