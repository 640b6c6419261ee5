package com.alibaba.mobileim.channel;

import android.app.Application;

/**
 * Stand-in for the chat SDK's channel globals: the debug switch, the application it was started
 * with (set by init) and the app id it serves.
 */
public class IMChannel {
    public static final boolean DEBUG = false;
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** The stand-in serves one app, id 0, whose user ids carry no account prefix. */
    public static int getAppId() {
        return 0;
    }
}
