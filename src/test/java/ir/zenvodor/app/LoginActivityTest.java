/*
 * Exercises LoginActivity's three panels (login, register and verify), of which only one is
 * visible at a time, against the running server. It covers routing at start, registration with its
 * checks, activation by code or by SMS, failed and successful login, password recovery through a
 * dialog, and moving back between panels.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import ir.zenvodor.app.Activity.LoginActivity;
import ir.zenvodor.app.Activity.MenuActivity;
import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Opens the register panel first so its fields are showing, then fills them and submits.
     * rePassword lets a caller make the two passwords differ.
     */
    private static void register(LoginActivity screen, String[] name, String rePassword) {
        click(screen, R.id.btnRegister);
        type(screen, R.id.edtUsernameRegister, name[0]);
        type(screen, R.id.edtPasswordRegister, PASSWORD);
        type(screen, R.id.edtPasswordReRegister, rePassword);
        type(screen, R.id.edtMobileRegister, name[1]);
        click(screen, R.id.btnRegisterToServer);
    }

    private static void logIn(LoginActivity screen, String username, String password) {
        type(screen, R.id.edtUserNAme, username);
        type(screen, R.id.edtPassword, password);
        click(screen, R.id.btnLogin);
    }

    @Test
    public void startWithoutStoredLoginShowsTheLoginPanel() {
        LoginActivity screen = start(LoginActivity.class);
        assertTrue(shown(screen, R.id.rootLogin));
        assertFalse(shown(screen, R.id.rootRegister));
        assertFalse(shown(screen, R.id.rootVerify));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void startWithStoredLoginGoesToTheMenu() {
        // Any stored username counts as a login, so even a value the server never issued sends the
        // screen straight on to MenuActivity.
        Common.saveSetting(Config.USERNAME, "someone");
        LoginActivity screen = start(LoginActivity.class);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerVerifyAndLogIn() {
        String[] name = newName();
        LoginActivity screen = start(LoginActivity.class);

        // Mismatched passwords bring a dialog and keep the register panel open. The retry below
        // succeeds with the same name, so the first attempt did not register it.
        register(screen, name, "other");
        pressOk("رمز عبور و تکرار آن یکسان نیستند");
        assertTrue(shown(screen, R.id.rootRegister));

        register(screen, name, PASSWORD);
        pressOk("ثبت نام انجام شد. کد تایید برای شما پیامک شد");
        assertTrue(shown(screen, R.id.rootVerify));
        assertFalse(shown(screen, R.id.rootRegister));

        // Logging in before activation is refused with a dialog.
        logIn(screen, name[0], PASSWORD);
        pressOk("حساب کاربری شما هنوز فعال نشده است");

        type(screen, R.id.edtUsernameActive, name[0]);
        // The activation code typed into the verify panel comes straight from the server object,
        // just as in signIn.
        type(screen, R.id.edtPasswrodActive, server.activationCode(name[0]));
        click(screen, R.id.btnVerifyToServer);
        pressOk("حساب شما فعال شد، وارد شوید");
        assertTrue(shown(screen, R.id.rootLogin));
        assertFalse(shown(screen, R.id.rootVerify));

        logIn(screen, name[0], "wrong");
        pressOk("نام کاربری یا رمز عبور اشتباه است");
        // A failed login stores nothing, so no username is saved.
        assertNull(Common.getUsername());

        logIn(screen, name[0], PASSWORD);
        // The screen finishes only after the reply has been handled; the checks below then find
        // the stored user name, mobile, sid and id and the MenuActivity intent.
        waitFor(screen::isFinishing);
        assertEquals(name[0], Common.getUsername());
        assertEquals(name[1], Common.getMobile());
        assertTrue(Common.getSid().length() > 0);
        assertTrue(Common.getUserId().length() > 0);
        assertEquals(MenuActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendSmsActivatesTheRegisteredAccount() {
        String[] name = newName();
        LoginActivity screen = start(LoginActivity.class);
        // Before any registration there is nothing to activate: only a toast is shown and no
        // activity is started.
        click(screen, R.id.btnSendSms);
        assertEquals("هنوز ثبت نام نکرده اید !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        register(screen, name, PASSWORD);
        pressOk("ثبت نام انجام شد. کد تایید برای شما پیامک شد");
        click(screen, R.id.btnSendSms);
        // Pressing OK both starts an sms: view intent with the number in the address extra and
        // sends the reSendSms request. That request's reply brings the next dialog and returns the
        // screen to the login panel.
        pressOk("برای تایید حساب خود عدد 1 را به شماره 3000400500 ارسال کنید");
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals("3000400500", sms.getStringExtra("address"));

        pressOk("حساب شما با پیامک فعال شد، وارد شوید");
        assertTrue(shown(screen, R.id.rootLogin));
        logIn(screen, name[0], PASSWORD);
        waitFor(screen::isFinishing);
    }

    @Test
    public void sendSmsWithTheServerUnreachableClosesTheProgress() {
        String[] name = newName();
        LoginActivity screen = start(LoginActivity.class);
        register(screen, name, PASSWORD);
        pressOk("ثبت نام انجام شد. کد تایید برای شما پیامک شد");
        // reSendSms is a static URL, so it is pointed at a path the server does not serve only
        // inside try, and restored in finally for the other tests.
        String reSendSms = Config.reSendSms;
        Config.reSendSms = Config.baseUrl + "/missing";
        try {
            click(screen, R.id.btnSendSms);
            pressOk("برای تایید حساب خود عدد 1 را به شماره 3000400500 ارسال کنید");
            // The latest dialog after OK is the progress dialog of the failing request, so waiting
            // for it to close shows that the error path dismisses it before toasting.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        } finally {
            Config.reSendSms = reSendSms;
        }
        assertEquals("عملیات با خطا روبه رو شد لطفا مجدد تلاش کنید !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgottenPasswordSendsOnlyANumber() throws Exception {
        signIn();
        String mobile = Common.getMobile();
        // Removing the username alone makes the app see no login, so LoginActivity shows its
        // panels instead of moving on to the menu.
        Common.deleteKeyPreferences(Config.USERNAME);
        LoginActivity screen = start(LoginActivity.class);

        click(screen, R.id.btnForgetPasswrod);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with the field left empty shows no toast and opens no new dialog, so the
        // same dialog remains the latest.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        click(screen, R.id.btnForgetPasswrod);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(mobile);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The registered mobile gets the success toast; the unknown number below gets the error
        // toast, so the server's answer decides which toast appears.
        waitFor(() -> "رمز عبور جدید برای شما پیامک شد".equals(ShadowToast.getTextOfLatestToast()));

        click(screen, R.id.btnForgetPasswrod);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("09000000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "عملیات با خطا روبه رو شد !".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backFromRegisterOrVerifyReturnsToLogin() {
        LoginActivity screen = start(LoginActivity.class);
        click(screen, R.id.btnRegister);
        assertTrue(shown(screen, R.id.rootRegister));
        // Back from the register or verify panel returns to login without finishing; only back on
        // the login panel itself closes the activity.
        screen.onBackPressed();
        assertTrue(shown(screen, R.id.rootLogin));
        assertFalse(shown(screen, R.id.rootRegister));

        click(screen, R.id.btnVerify);
        assertTrue(shown(screen, R.id.rootVerify));
        screen.onBackPressed();
        assertTrue(shown(screen, R.id.rootLogin));
        assertFalse(shown(screen, R.id.rootVerify));
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
