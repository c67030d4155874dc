/*
 * Covers MenuActivity. On start it fetches the app information and stores the merchant id, offers
 * an update when the server's version is newer, and shows the user and the balance in a navigation
 * drawer. The tests read expected values from ApiServer.settings, reach the private drawer by
 * reflection, and check each drawer item and button by the activity it starts.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import ir.zenvodor.api.ApiServer;
import ir.zenvodor.app.Activity.AboutUsActivity;
import ir.zenvodor.app.Activity.AcountingActivity;
import ir.zenvodor.app.Activity.ChargeAcountActivity;
import ir.zenvodor.app.Activity.LoginActivity;
import ir.zenvodor.app.Activity.MenuActivity;
import ir.zenvodor.app.Activity.OrderActivity;
import ir.zenvodor.app.Activity.StateActivity;
import ir.zenvodor.app.Activity.TransactionActivity;
import ir.zenvodor.app.Activity.ZarinPalActivity;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MenuActivityTest extends AppTest {

    private static final String INFORMATION_FAILED = "دریافت اطلاعات ناموفق بود لطفا مجدد تلاش کنید";

    /**
     * Waits until the merchant id from the information reply is stored, which marks the start-up
     * request as handled.
     */
    private static MenuActivity loadedMenu() throws Exception {
        signIn();
        MenuActivity menu = start(MenuActivity.class);
        waitFor(() -> Common.getZpMerchantID() != null);
        return menu;
    }

    private static String nextStarted(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The drawer is a private field, so it is read by reflection; renaming that field breaks these
     * tests.
     */
    private static Drawer drawer(MenuActivity menu) {
        try {
            Field field = MenuActivity.class.getDeclaredField("drawer");
            field.setAccessible(true);
            return (Drawer) field.get(menu);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Drawer items are looked up by identifier: in these tests 4 is the username row and 5 the
     * balance row.
     */
    private static String drawerRow(MenuActivity menu, long id) {
        return ((Nameable<?>) drawer(menu).getDrawerItem(id)).getName().getText().toString();
    }

    @Test
    public void informationReachesAboutUsAndStoresTheMerchant() throws Exception {
        MenuActivity menu = loadedMenu();
        assertEquals(ApiServer.settings.get("ZpMerchantID"), Common.getZpMerchantID());
        // No dialog is showing, so with the default settings no update prompt appears.
        assertNull(dialogMessage());

        click(menu, R.id.btn_about);
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(ApiServer.settings.get("mobile"), about.getStringExtra("mobile"));
        assertEquals(ApiServer.settings.get("telegram"), about.getStringExtra("telegram"));
        assertEquals(ApiServer.settings.get("site"), about.getStringExtra("site"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newerServerVersionOffersTheUpdate() throws Exception {
        // settings is static and shared, so the version is raised only inside try and set back to
        // 4 in finally for the tests that follow.
        Map<String, Object> update = (Map<String, Object>) ApiServer.settings.get("update");
        update.put("version", 5);
        try {
            signIn();
            MenuActivity menu = start(MenuActivity.class);
            pressOk("نسخه جدید برنامه موجود است برای آپدیت روی لینک دانلود کلیک کنید");
            Intent download = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(update.get("link"), download.getDataString());
        } finally {
            update.put("version", 4);
        }
    }

    @Test
    public void failedInformationOffersARetry() throws Exception {
        String information = Config.getInformation;
        // Pointing getInformation at a path the server does not serve makes the start-up request
        // fail and show the retry dialog. The URL is restored before OK is pressed, so the retry
        // reaches the real endpoint and stores the merchant id.
        Config.getInformation = Config.baseUrl + "/missing";
        try {
            signIn();
            start(MenuActivity.class);
            waitFor(() -> INFORMATION_FAILED.equals(dialogMessage()));
        } finally {
            Config.getInformation = information;
        }
        pressOk(INFORMATION_FAILED);
        waitFor(() -> Common.getZpMerchantID() != null);
    }

    @Test
    public void drawerShowsUsernameAndBalanceRefreshedOnResume() throws Exception {
        String username = signIn();
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        assertEquals("نام کاربری : " + username, drawerRow(menu, 4));
        // The username row is filled on creation, while the balance row changes only once the
        // balance reply arrives.
        waitFor(() -> "اعتبار : 0 تومان ".equals(drawerRow(menu, 5)));

        credit(25000);
        // Pausing and resuming makes the screen ask for the balance again; the new 25000 then
        // shows grouped as 25,000.
        controller.pause().resume();
        waitFor(() -> "اعتبار : 25,000 تومان ".equals(drawerRow(menu, 5)));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogOut() throws Exception {
        MenuActivity menu = loadedMenu();
        Drawer drawer = drawer(menu);
        // Passing true as the second argument of setSelection fires the item's click handler as a
        // tap would, so each item opens its screen.
        drawer.setSelection(1, true);
        assertEquals(OrderActivity.class.getName(), nextStarted(menu));
        drawer.setSelection(2, true);
        assertEquals(TransactionActivity.class.getName(), nextStarted(menu));
        drawer.setSelection(6, true);
        assertEquals(ChargeAcountActivity.class.getName(), nextStarted(menu));
        drawer.setSelection(7, true);
        assertEquals(AcountingActivity.class.getName(), nextStarted(menu));

        // Item 3 logs out: it clears the stored username, opens LoginActivity, shows a toast and
        // finishes, so it is tested last.
        drawer.setSelection(3, true);
        assertNull(Common.getUsername());
        assertEquals(LoginActivity.class.getName(), nextStarted(menu));
        assertEquals("با موفقیت خارج شدید", ShadowToast.getTextOfLatestToast());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuButtons() throws Exception {
        MenuActivity menu = loadedMenu();
        click(menu, R.id.btn_create);
        Intent create = shadowOf(menu).getNextStartedActivity();
        assertEquals(ZarinPalActivity.class.getName(), create.getComponent().getClassName());
        // The create button passes the stored merchant id on to ZarinPalActivity as an extra.
        assertEquals(ApiServer.settings.get("ZpMerchantID"), create.getStringExtra("ZpMerchantID"));

        click(menu, R.id.btnState);
        assertEquals(StateActivity.class.getName(), nextStarted(menu));

        click(menu, R.id.btn_introduction);
        // The introduction button shows the server's introduction text in a dialog.
        pressOk((String) ApiServer.settings.get("introduction"));

        click(menu, R.id.btnExit);
        assertTrue(menu.isFinishing());
    }
}
