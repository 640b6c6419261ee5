package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * Stand-in for the chat SDK's profile callback for users of any app key.
 */
public interface IYWCrossContactProfileCallback {
    IYWContact onFetchContactInfo(String userId, String appKey);

    void updateContactInfo(Contact contact);

    Intent onShowProfileActivity(String userId, String appKey);
}
