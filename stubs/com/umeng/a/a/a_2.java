package com.umeng.a.a;

import android.content.Context;

/**
 * Stand-in for Umeng's online config under this short name: it answers from the same settings
 * file as com.umeng.analytics.game.a_2.
 */
public class a_2 {

    public static String e(Context context, String key) {
        return com.umeng.analytics.game.a_2.e(context, key);
    }
}
