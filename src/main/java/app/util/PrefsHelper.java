/*
 * Helpers over two private preference files. getStringOrDefault reads from "statussaver"; every
 * other method reads, writes or removes keys in "status_saver2". Writes use apply, so they show in
 * memory at once and reach disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    private static String prefName = "statussaver";

    private static String statusPrefName = "status_saver2";

    public static void removeValue(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        edit.remove(key);

        edit.apply();
    }

    public static void removeStatusKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();

        // Does the same as removeValue(context, "key_status_saver").
        edit.remove("key_status_saver");

        edit.apply();
    }

    //retrieve SharedPreferences instance
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    //get Setting value or given default value
    public static String getStringOrDefault(Context context, String name, String defaultValue) {
        // Nothing in this class writes to this file; it is only read here.
        return getPrefs(context).getString(name, defaultValue);
    }

    public static String getStatusValue(Context context, String name)
    {
        SharedPreferences prefs=context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE);
        // A key that was never saved gives the string "0", not null.
        return prefs.getString(name, "0");
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(statusPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
