package com.alibaba.mobileim.lib.model.contact;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.a_2;

/**
 * Stand-in for the chat SDK's contact record: a user id and app key, with the name and avatar
 * that the profile cache holds for it (null until the app's profile callback gave them).
 */
public class Contact implements IYWContact {
    private final String userId;
    private final String appKey;

    public Contact(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getAvatarPath() {
        IYWContact profile = a_2.get(userId, null);
        return profile == null ? null : profile.getAvatarPath();
    }

    @Override
    public String getShowName() {
        IYWContact profile = a_2.get(userId, null);
        return profile == null ? null : profile.getShowName();
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
