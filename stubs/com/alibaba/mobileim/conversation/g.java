package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the chat SDK's message factory.
 */
public class g {
    /** A custom message with the given body. */
    public static YWMessage a(YWMessageBody body) {
        return new YWMessage(body, true);
    }
}
