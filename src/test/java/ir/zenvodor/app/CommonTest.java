/*
 * Checks two Common helpers. getPriceFormat groups digits with commas and returns "0" for null or
 * for text that is not a number. isLogin depends only on whether a username is stored.
 */
package ir.zenvodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.zenvodor.app.My_Library.Common;
import ir.zenvodor.app.My_Library.Config;

import org.junit.Test;

public class CommonTest extends AppTest {

    @Test
    public void priceFormatGroupsDigitsAndFallsBackToZero() {
        // For example, 1500000 is grouped in threes from the right as 1,500,000.
        assertEquals("1,500,000", Common.getPriceFormat("1500000"));
        assertEquals("0", Common.getPriceFormat("12a"));
        assertEquals("0", Common.getPriceFormat(null));
    }

    @Test
    public void anyStoredUsernameCountsAsALogin() {
        assertFalse(Common.isLogin());
        // Even an empty username counts as a login, since only the stored key is checked and not
        // its content.
        Common.saveSetting(Config.USERNAME, "");
        assertTrue(Common.isLogin());
        Common.deleteKeyPreferences(Config.USERNAME);
        assertFalse(Common.isLogin());
    }
}
