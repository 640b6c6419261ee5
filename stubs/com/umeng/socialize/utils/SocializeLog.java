/*
 * Logs under "Socialize", the given tag prefixing messages.
 */
package com.umeng.socialize.utils;

import android.util.Log;

/**
 * Stand-in for Umeng social's log: writes to the log.
 */
public class SocializeLog {

    private static final String TAG = "Socialize";

    public static void error(String tag, String message) {
        Log.e(TAG, tag + message);
    }

    public static void warning(String tag, String message) {
        Log.w(TAG, tag + message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, tag + message);
    }
}
