package com.umeng.socialize.facebook.share.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng social's Facebook logger: writes to the log.
 */
public class FacebookLogger {

    public static void log(Context context, String message) {
        Log.w("FacebookLogger", message);
    }
}
