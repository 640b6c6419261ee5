package com.alibaba.mobileim.conversation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the chat SDK's message: a text or custom body with its author, time, conversation
 * and an id unique in the process.
 */
public class YWMessage {
    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private final YWMessageBody body;
    private final boolean custom;
    private long msgId;
    private String authorUserId;
    private String conversationId;
    private long time;

    public YWMessage(YWMessageBody body, boolean custom) {
        this.body = body;
        this.custom = custom;
    }

    /** Stamps the message as sent by author into a conversation, now. */
    YWMessage stamp(String author, String conversation, long when) {
        msgId = ids.incrementAndGet();
        authorUserId = author;
        conversationId = conversation;
        time = when;
        return this;
    }

    /** The copy that arrives in the peer's conversation: same body, author and time. */
    YWMessage copyInto(String conversation) {
        return new YWMessage(body, custom).stamp(authorUserId, conversation, time);
    }

    public boolean isCustom() {
        return custom;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getTimeInMillisecond() {
        return time;
    }

    /** The text shown for the message outside its chat: the summary, else the content. */
    public String summary() {
        return body.getSummary() != null ? body.getSummary() : body.getContent();
    }
}
