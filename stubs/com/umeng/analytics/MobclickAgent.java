package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for Umeng analytics' MobclickAgent: it takes the events and keeps nothing.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
    }
}
