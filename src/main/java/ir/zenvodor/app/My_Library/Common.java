/*
 * Static helpers over the app's preferences in G.preferences, plus a price formatter. Typed
 * getters return fixed defaults for a missing key (false, 0, null or an empty string), and every
 * write is committed synchronously. The user getters read keys named in Config, and login state
 * depends only on whether a username is stored.
 */
package ir.zenvodor.app.My_Library;

import android.content.SharedPreferences;

import java.text.NumberFormat;
import java.util.Locale;

public class Common {

    /**
     * True once any username has been saved; removing Config.USERNAME through deleteKeyPreferences
     * makes it false.
     */
    public static boolean isLogin() {
        return getUsername() != null;
    }

    public static String getUsername() {
        return getSettingString(Config.USERNAME);
    }

    public static String getSid() {
        return getSettingString(Config.SID);
    }

    public static String getZpMerchantID() {
        return getSettingString(Config.ZpMerchantID);
    }

    public static String getMobile() {
        return getSettingString(Config.MOBILE);
    }
    public static String getUserId() {
        return getSettingString(Config.ID);
    }

    public static void deleteKeyPreferences(String key) {
        // commit writes synchronously and blocks until the store is updated.
        G.preferences.edit().remove(key).commit();
    }

    public static boolean getSettingBoolean(String key) {
        return G.preferences.getBoolean(key, false);
    }

    public static int getSettingInt(String key) {
        return G.preferences.getInt(key, 0);
    }

    public static String getSettingString(String key) {
        // A null default tells a missing key apart from a stored value, which isLogin relies on.
        return G.preferences.getString(key, null);
    }

    public static String getSettingStringNotNull(String key) {
        return G.preferences.getString(key, "");
    }

    public static void saveSetting(String key, String data) {
        // The key is removed and the new value written in two separate commits.
        deleteKeyPreferences(key);
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putString(key, data);
        editor.commit();
    }

    public static void saveSettingInt(String key, int data) {
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putInt(key, data);
        editor.commit();
    }

    public static void saveSettingBoolean(String key, boolean data) {
        SharedPreferences.Editor editor = G.preferences.edit();
        editor.putBoolean(key, data);
        editor.commit();
    }

    /**
     * Parses to a long and adds US grouping, so "1234567" becomes "1,234,567"; null, decimals or
     * other text fall through to "0".
     */
    public static String getPriceFormat(String price) {
        try {
            Long newPrice = Long.parseLong(price);
            return NumberFormat.getNumberInstance(Locale.US).format(newPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
}
