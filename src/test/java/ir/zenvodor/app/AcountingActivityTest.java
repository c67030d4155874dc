/*
 * Drives the password change screen for a freshly signed-in user. A wrong current password must
 * leave the screen open. A correct one must close the screen and really change the password on the
 * server, which the test checks by logging in directly.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ir.zenvodor.app.Activity.AcountingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AcountingActivityTest extends AppTest {

    private static void change(AcountingActivity screen, String old, String password, String again) {
        type(screen, R.id.edtOldPass, old);
        type(screen, R.id.edtNewPass, password);
        type(screen, R.id.edtNewPassRe, again);
        click(screen, R.id.btnChangePassword);
    }

    @Test
    public void changePassword() throws Exception {
        String username = signIn();
        AcountingActivity screen = start(AcountingActivity.class);

        // With a wrong current password the screen shows a dialog and stays open for another try.
        change(screen, "wrong", "newpass", "newpass");
        pressOk("رمز عبور فعلی اشتباه است");
        assertFalse(screen.isFinishing());

        change(screen, PASSWORD, "newpass", "newpass");
        waitFor(screen::isFinishing);
        assertEquals("رمز عبور تغییر کرد", ShadowToast.getTextOfLatestToast());
        // post talks to the server without going through the app, so these two lines prove the
        // server now accepts only the new password.
        assertEquals("success", post("/login", "username", username, "password", "newpass").getString("result"));
        assertEquals("fail", post("/login", "username", username, "password", PASSWORD).getString("result"));
    }
}
