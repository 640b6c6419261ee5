package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng feedback's agent. Every agent shares one default conversation, kept for the
 * life of the process.
 */
public class FeedbackAgent {

    private static final Conversation defaultConversation = new Conversation();

    public FeedbackAgent(Context context) {
    }

    /** The default conversation. */
    public Conversation getDefaultConversation() {
        return defaultConversation;
    }

    /** Syncs the default conversation. */
    public void sync() {
        defaultConversation.sync(null);
    }

    /** Notices of new developer replies: the stand-in receives none, so there is nothing to set up. */
    public void openFeedbackPush() {
    }
}
