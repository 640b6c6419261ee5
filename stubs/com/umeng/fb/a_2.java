package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for Umeng feedback's agent under its short name. Every agent shares one default
 * conversation, kept for the life of the process.
 */
public class a_2 {

    private static final com.umeng.fb.e.a_2 defaultConversation = new com.umeng.fb.e.a_2();

    public a_2(Context context) {
    }

    /** The default conversation. */
    public com.umeng.fb.e.a_2 b() {
        return defaultConversation;
    }

    /** Syncs the default conversation. */
    public void c() {
        defaultConversation.a((com.umeng.fb.e.a_2.SyncListener) null);
    }

    /** Notices of new developer replies: the stand-in receives none, so there is nothing to set up. */
    public void i() {
    }
}
