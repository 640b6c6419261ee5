package com.umeng.analytics.game;

import android.content.Context;

/**
 * Stand-in for Umeng game analytics' UMGameAgent: it takes the sessions, bonuses and sign-ins and
 * keeps nothing.
 */
public class UMGameAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** A bonus of coins, with its trigger. */
    public static void a(double coin, int trigger) {
    }

    /** A sign-in by a provider's user. */
    public static void b(String provider, String uid) {
    }

    /** A sign-in by the app's own user. */
    public static void c(String uid) {
    }
}
