/*
 * Checks that AboutUsActivity builds its three labels from the mobile, telegram and site extras of
 * the intent that starts it. It also checks that each button starts an intent built from the same
 * extra.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import ir.zenvodor.app.Activity.AboutUsActivity;

import org.junit.Test;

public class AboutUsActivityTest extends AppTest {

    @Test
    public void labelsAndContactIntents() {
        // The contact details arrive as intent extras, so the test supplies them directly rather
        // than opening the screen from MenuActivity.
        Intent intent = new Intent()
                .putExtra("mobile", "02188776655")
                .putExtra("telegram", "shop_support")
                .putExtra("site", "https://shop.example");
        AboutUsActivity about = start(AboutUsActivity.class, intent);
        assertEquals("تلفن : 02188776655", ((TextView) about.findViewById(R.id.txtMobile)).getText().toString());
        assertEquals("تلگرام : shop_support", ((TextView) about.findViewById(R.id.txtTelegram)).getText().toString());
        assertEquals("سایت : https://shop.example", ((TextView) about.findViewById(R.id.txtSite)).getText().toString());

        click(about, R.id.btnMobile);
        // getNextStartedActivity removes the intent it returns, so each click below is checked
        // only against the intent that it started.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());
        click(about, R.id.btnSite);
        assertEquals("https://shop.example", shadowOf(about).getNextStartedActivity().getDataString());
        click(about, R.id.btnTelegram);
        // The telegram button does not use the handle as given; it puts a fixed link prefix in
        // front of the bare handle and opens the result with ACTION_VIEW.
        Intent telegram = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://telegram.me/shop_support", telegram.getDataString());
    }
}
