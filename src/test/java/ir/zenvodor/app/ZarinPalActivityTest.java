package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import ir.zenvodor.api.ApiServer;
import ir.zenvodor.app.Activity.ZarinPalActivity;
import ir.zenvodor.app.My_Library.G;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ZarinPalActivityTest extends AppTest {

    private static final String PLACED = "سفارش ۱۰۰۰ فالوور ثبت شد. مبلغ : 30000 تومان";
    private static final String FINALIZED = "سفارش شما ثبت شد و در صف انجام است\n کد پیگیری : ";

    /** Opens the screen as the menu does, waits for the services and places an order of the first. */
    private static ZarinPalActivity placeOrder() {
        Intent intent = new Intent().putExtra("ZpMerchantID", (String) ApiServer.settings.get("ZpMerchantID"));
        ZarinPalActivity screen = start(ZarinPalActivity.class, intent);
        Spinner services = screen.findViewById(R.id.spinner2);
        waitFor(() -> services.getVisibility() == View.VISIBLE && services.getAdapter().getCount() == 2);
        assertEquals("۱۰۰۰ فالوور", services.getSelectedItem());
        type(screen, R.id.edt_link, "https://www.instagram.com/someone");
        click(screen, R.id.btnSubmit);
        pressOk(PLACED);
        return screen;
    }

    private static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) G.context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The tracking code in the final dialog, once its button has copied it. */
    private static String finalized() {
        waitFor(() -> dialogMessage() != null && dialogMessage().startsWith(FINALIZED));
        String tracking = dialogMessage().substring(FINALIZED.length());
        pressOk(FINALIZED + tracking);
        assertEquals(tracking, clipboard());
        return tracking;
    }

    @Test
    public void servicesWithoutThePickedCategoryCloseTheProgress() {
        ZarinPalActivity screen = start(ZarinPalActivity.class);
        ProgressDialog progress = new ProgressDialog(screen);
        progress.show();
        screen.getData("missing", progress);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void walletPaysDirectly() throws Exception {
        signIn();
        credit(40000);
        ZarinPalActivity screen = placeOrder();
        String tracking = finalized();
        assertTrue(screen.isFinishing());
        assertEquals("success", post("/status", "order_id", tracking).getString("result"));
        assertEquals(10000, balance());
    }

    @Test
    public void gatewayUnpaidThenPaid() throws Exception {
        signIn();
        ZarinPalActivity screen = placeOrder();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent unpaid = shadowOf(screen).getNextStartedActivity();
        assertTrue(unpaid.getDataString().startsWith("myfollow98://zarinpalpayment?Authority="));
        assertTrue(start(ZarinPalActivity.class, unpaid).isFinishing());
        assertEquals("پرداخت انجام نشد :(", ShadowToast.getTextOfLatestToast());

        ZarinPalActivity again = placeOrder();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Uri paid = Uri.parse(shadowOf(again).getNextStartedActivity().getDataString().replace("Status=NOK", "Status=OK"));
        ZarinPalActivity returned = start(ZarinPalActivity.class, new Intent(Intent.ACTION_VIEW, paid));
        assertEquals("پرداخت انجام شد :) ", ShadowToast.getTextOfLatestToast());
        finalized();
        assertTrue(returned.isFinishing());
    }
}
