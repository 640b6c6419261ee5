package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Stand-in for the chat SDK's start-up settings: the callback told of the automatic login that
 * init tries, and the switch the app turns off at start.
 */
public class YWChannel {
    static IWxCallback preLoginCallback;
    static boolean enabled = true;

    public static void setAutoLoginCallBack(IWxCallback callback) {
        preLoginCallback = callback;
    }

    /** Kept for the app's call; the stand-in has nothing that this switch changes. */
    public static void c(boolean enable) {
        enabled = enable;
    }
}
