package com.alibaba.mobileim.contact;

import android.content.Intent;

/**
 * Stand-in for the chat SDK's profile callback: the app's answer to who a user id is.
 */
public interface IYWContactProfileCallback {
    Intent onShowProfileActivity(String userId);

    IYWContact onFetchContactInfo(String userId);
}
