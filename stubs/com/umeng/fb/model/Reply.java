package com.umeng.fb.model;

/**
 * Stand-in for a Umeng feedback reply: content, type, creation time in ms (created_at) and
 * status.
 */
public class Reply {

    public String content;
    public String type;
    public long created_at;
    public String status;

    /** A reply the user writes; it is not sent until a conversation takes it. */
    public Reply(String content) {
        this.content = content;
        type = "user_reply";
        created_at = System.currentTimeMillis();
        status = "not_sent";
    }
}
