package com.alibaba.mobileim.contact;

/**
 * Stand-in for the chat SDK's contact: a user id with its app key, name and avatar.
 */
public interface IYWContact {
    String getAppKey();

    String getAvatarPath();

    String getShowName();

    String getUserId();
}
