package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' event entry points under their short names: it takes the events
 * and keeps nothing.
 */
public class b {

    /** A counted event. */
    public static void b(Context context, String eventId) {
    }

    /** An event with attributes. */
    public static void a(Context context, String eventId, Map<String, String> attributes) {
    }

    /** An event with attributes and a value. */
    public static void a(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
