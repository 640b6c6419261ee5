package com.alibaba.mobileim.kit.captcha.log;

import android.util.Log;

/**
 * Stand-in for the chat SDK's captcha debug log: writes to logcat while enabled.
 */
public class DebugLogger {
    public static boolean enabled;

    public static void log(String tag, Object message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
