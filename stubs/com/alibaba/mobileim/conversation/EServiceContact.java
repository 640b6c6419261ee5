package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the chat SDK's customer-service contact: a service account id and its group.
 * Nobody answers it in the stand-in: its messages stay in the user's own conversation.
 */
public class EServiceContact {
    private final String userId;

    public EServiceContact(String userId, int groupId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
