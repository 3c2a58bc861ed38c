package Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shortcuts to the app's single SharedPreferences file.
 */
public class StaticUtils {

    private static final String PREFS = "alias_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void save(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" when the key is unset.
     */
    public static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * Returns 0 when the key is unset.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * Returns false when the key is unset.
     */
    public static Boolean getBool(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
