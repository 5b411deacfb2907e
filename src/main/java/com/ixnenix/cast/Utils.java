package com.ixnenix.cast;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's private preferences file. Storing null removes the key, so a
 * later read gives null (or the default). A null context reads the default and stores nothing.
 */
public class Utils {

    private static final String PREFERENCES_NAME = "gym7_preferences";

    public static String getStringFromPreference(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).getString(key, null);
    }

    public static void saveStringToPreference(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
            editor.apply();
        }
    }

    public static boolean getBooleanFromPreference(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanToPreference(Context context, String key, boolean value) {
        if (context != null) {
            getPreferences(context).edit().putBoolean(key, value).apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
