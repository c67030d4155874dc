/*
 * Tests MainActivity's order form. The categories and their services load into two spinners,
 * submitting without a link is refused, and a valid submit reports the order with its price. The
 * tests also call getData and getDataFromWeb directly, to cover a category with no services and
 * the sending of request parameters.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Spinner;

import ir.zenvodor.app.Activity.MainActivity;
import ir.zenvodor.app.Listener.GetString;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void pickCategoryAndSubmit() {
        MainActivity screen = start(MainActivity.class);
        Spinner categories = screen.findViewById(R.id.spinner1);
        Spinner services = screen.findViewById(R.id.spinner2);
        // Waiting for the service spinner to become visible lets the category and service requests
        // finish before the selections are read.
        waitFor(() -> services.getVisibility() == View.VISIBLE);
        assertEquals("فالوور", categories.getSelectedItem());
        assertEquals("۱۰۰۰ فالوور", services.getSelectedItem());

        // Selecting the second category loads its services again. The wait ends once the spinner
        // shows that category's first service.
        categories.setSelection(1);
        waitFor(() -> "۵۰۰ لایک".equals(services.getSelectedItem()));
        click(screen, R.id.btnSubmit);
        pressOk("لینک یا نام کاربری اینستاگرام را وارد کنید");

        type(screen, R.id.edt_link, "someone");
        click(screen, R.id.btnSubmit);
        pressOk("سفارش ۵۰۰ لایک ثبت شد. مبلغ : 8000 تومان");
    }

    @Test
    public void servicesWithoutThePickedCategoryCloseTheProgress() {
        MainActivity screen = start(MainActivity.class);
        // getData is given the test's own progress dialog, so the test can see that it is
        // dismissed when the server has no services for that category key.
        ProgressDialog progress = new ProgressDialog(screen);
        progress.show();
        screen.getData("missing", progress);
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void requestWithoutAMethodSendsItsParameters() throws Exception {
        signIn();
        Map<String, String> params = new HashMap<>();
        params.put("username", Common.getUsername());
        params.put("sid", Common.getSid());
        String[] reply = new String[1];
        // The server answers success only if the username and sid were posted, which shows the
        // parameters were sent even though no HTTP method is given.
        start(MainActivity.class).getDataFromWeb(Config.getCoinUrl, "get_coins", params, new GetString() {
            @Override
            public void onSuccess(String text) {
                reply[0] = text;
            }

            @Override
            public void onFail(String text) {
                // "" + text makes the slot non-null even if onFail receives null, so the wait
                // below ends on failure too.
                reply[0] = "" + text;
            }
        });
        waitFor(() -> reply[0] != null);
        assertEquals("success", new JSONObject(reply[0]).getString("result"));
    }
}
