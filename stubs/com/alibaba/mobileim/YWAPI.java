package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.mobileim.channel.IMChannel;

/**
 * Stand-in for the chat SDK's entry point: init with the app key, then the kit.
 */
public class YWAPI {
    private static YWIMKit kit;

    /**
     * Starts the SDK. Nothing is kept beyond the process, so there is no saved account for the
     * automatic login: its callback is told so.
     */
    public static void init(Application application, String appKey) {
        IMChannel.setApplication(application);
        kit = new YWIMKit(application, appKey);
        if (YWChannel.preLoginCallback != null) {
            YWChannel.preLoginCallback.onError(-1, "no saved account");
        }
    }

    /** The kit made by init, or null before it. */
    public static YWIMKit getIMKitInstance() {
        return kit;
    }
}
