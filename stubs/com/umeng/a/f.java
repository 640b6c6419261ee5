package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' event entry point under this short name: it takes the events and
 * keeps nothing.
 */
public class f {

    public static void b(Context context, String eventId) {
    }
}
