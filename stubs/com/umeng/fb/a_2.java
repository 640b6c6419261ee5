package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for Umeng feedback's agent under its short name. Every agent shares one default
 * conversation, kept for the life of the process.
 */
public class a_2 {

    private static final com.umeng.fb.model.Conversation defaultConversation = new com.umeng.fb.model.Conversation();

    public a_2(Context context) {
    }

    /** The default conversation. */
    public com.umeng.fb.model.Conversation b() {
        return defaultConversation;
    }

    /** Syncs the default conversation. */
    public void c() {
        defaultConversation.sync(null);
    }

    /** Notices of new developer replies: the stand-in receives none, so there is nothing to set up. */
    public void i() {
    }
}
