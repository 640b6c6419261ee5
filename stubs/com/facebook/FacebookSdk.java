package com.facebook;

import android.content.Context;

/**
 * Stand-in for Facebook's SDK set-up: the stand-in needs none.
 */
public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
