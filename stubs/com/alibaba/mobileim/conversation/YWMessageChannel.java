package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the chat SDK's message factory.
 */
public class YWMessageChannel {
    /** A custom message with the given body. */
    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new YWMessage(body, true);
    }
}
