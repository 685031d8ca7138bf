/*
 * Static helpers that read and write single typed values in the app's default SharedPreferences.
 * Each setter writes one key through commit() and returns commit's result, or false when it skips
 * the write.
 */
package vn.cyredex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class SharedPrefsUtils {
    /**
     * Private constructor; the class only holds static methods.
     */
    private SharedPrefsUtils() {
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getStringPreference(Context context, String key) {
        String value = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            value = preferences.getString(key, null);
        }
        return value;
    }

    /**
     * An empty or null key is rejected without writing, and false is returned.
     */
    public static boolean setStringPreference(Context context, String key, String value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null && !TextUtils.isEmpty(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit() writes synchronously, so the caller knows on return whether the value was
            // saved.
            success = editor.commit();
        }
        return success;
    }

    /**
     * The default parameter is reused as the result, so it comes back unchanged when the key is
     * absent. SharedPreferences throws ClassCastException if the key holds another type.
     */
    public static float getFloatPreference(Context context, String key, float defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            defaultValue = preferences.getFloat(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * No key check is made here, unlike setStringPreference; the same holds for the long, int and
     * boolean setters.
     */
    public static boolean setFloatPreference(Context context, String key, float value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(key, value);
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static long getLongPreference(Context context, String key, long defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            defaultValue = preferences.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean setLongPreference(Context context, String key, long value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns defaultValue when the key is absent; a value stored under another type raises
     * ClassCastException.
     */
    public static int getIntegerPreference(Context context, String key, int defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            defaultValue = preferences.getInt(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean setIntegerPreference(Context context, String key, int value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            success = editor.commit();
        }
        return success;
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            defaultValue = preferences.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public static boolean setBooleanPreference(Context context, String key, boolean value) {
        boolean success = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            success = editor.commit();
        }
        return success;
    }


}
