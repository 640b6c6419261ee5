package com.umeng.fb.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a Umeng feedback conversation under its short name. It keeps the replies added to
 * it and lists them; a sync marks the replies still being sent as sent and reports them.
 */
public class a_2 {

    /** What a sync reports. */
    public interface SyncListener {
        void onReceiveDevReply(List<k> replies);

        void onSendUserReply(List<k> replies);
    }

    private final List<k> replies = new ArrayList<k>();

    public synchronized List<k> a() {
        return replies;
    }

    public synchronized void a(k reply) {
        reply.r = "sending";
        replies.add(reply);
    }

    public void a(SyncListener listener) {
        List<k> sent = new ArrayList<k>();
        synchronized (this) {
            for (k reply : replies) {
                if ("sending".equals(reply.r)) {
                    reply.r = "sent";
                    sent.add(reply);
                }
            }
        }
        if (listener != null) {
            listener.onReceiveDevReply(new ArrayList<k>());
            listener.onSendUserReply(sent);
        }
    }
}
