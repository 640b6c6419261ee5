package com.alibaba.mobileim;

/**
 * Stand-in for the chat SDK's login parameters: a user id and its password (which the stand-in
 * has no server to check).
 */
public class YWLoginParam {
    private final String userId;

    private YWLoginParam(String userId, String password) {
        this.userId = userId;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId, password);
    }

    public String userId() {
        return userId;
    }
}
