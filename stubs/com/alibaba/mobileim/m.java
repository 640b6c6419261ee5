package com.alibaba.mobileim;

/**
 * Stand-in for the chat SDK's login parameters: a user id and its password (which the stand-in
 * has no server to check).
 */
public class m {
    private final String userId;

    private m(String userId, String password) {
        this.userId = userId;
    }

    public static m a(String userId, String password) {
        return new m(userId, password);
    }

    public String userId() {
        return userId;
    }
}
