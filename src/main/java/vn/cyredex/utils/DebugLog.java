/*
 * Thin wrappers over Android's Log, under a fixed tag or a given one; String.valueOf makes a null
 * message log as the text null.
 */
package vn.cyredex.utils;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "ICase";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
