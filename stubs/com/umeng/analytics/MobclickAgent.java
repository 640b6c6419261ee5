package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent: it takes the events and keeps nothing.
 */
public class MobclickAgent {

    /** A counted event. */
    public static void onEvent(Context context, String eventId) {
    }

    /** An event with attributes. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }

    /** An event with attributes and a value. */
    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
