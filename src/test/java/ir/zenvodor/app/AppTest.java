/*
 * Shared base for the Robolectric screen tests. A static block starts the ApiServer and publishes
 * its address as the system property baseUrl before any test runs. Screens then send real HTTP
 * through Volley, while the helpers type, click and pump the main looper until the expected
 * dialog, toast or flag appears. signIn, credit, order and balance call the server directly
 * through post, so the stored login and the server data are in a known state before a screen
 * starts.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ir.zenvodor.api.ApiServer;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the screen tests: starts the API stand-in once, before Config is first loaded, and points
 * Config at it; helpers drive screens and wait for Volley's replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Password given to every account made by signIn and typed by the screen tests, so a test can
     * log in again without keeping track of it.
     */
    public static final String PASSWORD = "secret1";
    protected static final ApiServer server;
    /**
     * Counter behind newName. It is incremented atomically, so every call gets a distinct number.
     */
    private static final AtomicInteger users = new AtomicInteger();

    static {
        try {
            server = ApiServer.start(0);
        } catch (IOException e) {
            // Wrapping the failure makes the class fail to load, so every test that extends
            // AppTest fails instead of running without a server.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("baseUrl", server.baseUrl());
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        // setup() takes the activity through create, start, post-create and resume and makes it
        // visible. Any request made during onCreate is therefore already on its way when this
        // returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Volley posts its replies to the main looper from its own threads, so each pass first
            // runs whatever has been posted and only then tests the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // Fails the test once ten seconds pass without the condition holding. The 20 ms sleep
            // gives the network threads time to work between passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // clicks on a view that would do nothing.
        assertTrue(screen.findViewById(id).performClick());
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The message of the support AlertDialog now showing, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown, when the latest one is not the support
        // AlertDialog (a ProgressDialog, for example), or when it has been dismissed. Waits
        // therefore keep polling until the expected alert is up.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for an AlertDialog with that message and presses its button. */
    protected static void pressOk(String message) {
        // message is the receiver of equals, so a null from dialogMessage just means "not yet"
        // rather than throwing.
        waitFor(() -> message.equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper once, so whatever the button's listener posted runs before the caller
        // goes on.
        waitFor(() -> true);
    }

    /**
     * Depth-first search that returns the first EditText found. It is used on a dialog's decor
     * view to reach an input the test has no id for; it returns null if there is none.
     */
    protected static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A new user name, mobile pair, unique in this run. */
    protected static String[] newName() {
        int n = users.incrementAndGet();
        // % binds tighter than +, so for n = 1 the mobile is "0912" + (1000000 + 7919) =
        // "09121007919". The modulo keeps the added part below 9000000, so the suffix always has
        // seven digits and the number eleven characters.
        return new String[]{"user" + n + "x" + System.nanoTime() % 100000, "0912" + (1000000 + n * 7919 % 9000000)};
    }

    /** Registers and activates a new user on the stand-in and stores its login as LoginActivity does. */
    protected static String signIn() throws Exception {
        String[] name = newName();
        post("/register", "username", name[0], "password", PASSWORD, "re-password", PASSWORD, "mobile", name[1]);
        // Activation needs the code the server generated at registration; activationCode reads it
        // straight from the server object.
        post("/active", "username", name[0], "code", server.activationCode(name[0]));
        JSONObject user = post("/login", "username", name[0], "password", PASSWORD)
                .getJSONObject("data").getJSONObject("user");
        // Stores the four values that Common reads back, so any screen started after this sees a
        // logged-in user holding the session id the server just issued.
        for (String key : new String[]{Config.USERNAME, Config.SID, Config.MOBILE, Config.ID}) {
            Common.saveSetting(key, user.getString(key));
        }
        return name[0];
    }

    /** Adds credit to the signed-in user's wallet through the stand-in, as a paid charge would. */
    protected static void credit(long amount) throws Exception {
        // Needs signIn first, because the user name, session and id are read from the stored
        // login. The charge request returns a new sid for the payment, and verifying that sid
        // completes it.
        String sid = post("/charge_account_request", "sid", Common.getSid(), "username", Common.getUsername(),
                "amount", "" + amount).getJSONObject("data").getString("sid");
        post("/charge_account_verfiy", "sid", sid, "RefID", "1", "userid", Common.getUserId(), "Au", "a");
    }

    /** The signed-in user's wallet balance on the stand-in. */
    protected static long balance() throws Exception {
        return post("/user_charge", "username", Common.getUsername(), "sid", Common.getSid())
                .getJSONObject("data").getLong("charge");
    }

    /** Places an order of service 1 for the signed-in user; with paid, pays it from the wallet. */
    protected static String order(boolean paid) throws Exception {
        // The order's sid from the reply is reused as the RefID when finalizing. With paid false
        // the order stays unpaid and null is returned; otherwise the tracking code of the paid
        // order is returned.
        String sid = post("/order", "service", "1", "link", "https://www.instagram.com/someone", "mobile", "",
                "is_mobile", "1", "userid", Common.getUserId(), "discount", "")
                .getJSONObject("data").getString("sid");
        if (!paid) {
            return null;
        }
        return post("/finalize", "sid", sid, "RefID", sid, "userid", Common.getUserId(), "Au", "0")
                .getJSONObject("order").getString("Tracking");
    }

    protected static JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
        // at the last key. Only values are URL-encoded and a trailing & is left on the body. For
        // example, post("/x", "username", "a b") sends "username=a+b&".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput turns the default GET into a POST that carries the form body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException for an HTTP error status, so a failing endpoint
        // fails the test rather than returning a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
