/*
 * Mutable state of one chat challenge: its id, an absolute deadline in epoch milliseconds and a
 * lifecycle state. The initial state depends on whether the deadline has already passed.
 */
package com.lorvevio.wewars.im.custommsg.challenge;

public class ChatChallengeInfo{
    public enum ChatChallengeState {
        STATE_WAITING,
        STATE_OVER_TIME,
        STATE_CANCELD,
        STATE_ACCEPTED
    }

    private String id;
    private long deadline;
    private ChatChallengeState state;

    public ChatChallengeInfo(String id, long deadline) {
        this.id = id;
        this.deadline = deadline;
        if (this.deadline > System.currentTimeMillis()) {
            this.state = ChatChallengeState.STATE_WAITING;
        } else {
            this.state = ChatChallengeState.STATE_OVER_TIME;
        }
    }

    public ChatChallengeState getState() {
        return state;
    }

    public void setState(ChatChallengeState state) {
        this.state = state;
    }

    public String getId() {
        return id;
    }

    /**
     * Integer division truncates toward zero. With 12,400 ms left this gives 12, and with 500 ms
     * past the deadline it gives 0, not -1.
     */
    public long getRemainingSeconds() {
        return (deadline - System.currentTimeMillis()) / 1000;
    }

    /**
     * Because of that truncation, a waiting challenge counts as expired by time only once it is at
     * least a full second past its deadline.
     */
    public boolean isExpired() {
        return state == ChatChallengeState.STATE_OVER_TIME || getRemainingSeconds() < 0;
    }
}
