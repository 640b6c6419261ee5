package com.umeng.fb.e;

/**
 * Stand-in for a Umeng feedback reply under its short name: content (k), type (n), creation time
 * in ms (q) and status (r).
 */
public class k {

    public String k;
    public String n;
    public long q;
    public String r;

    /** A reply the user writes; it is not sent until a conversation takes it. */
    public k(String content) {
        k = content;
        n = "user_reply";
        q = System.currentTimeMillis();
        r = "not_sent";
    }
}
