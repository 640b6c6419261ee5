package com.lorvevio.wewars.friends;

import android.content.Context;

/**
 * FriendMessagesActivity's list holds the same 15003 items as NewFriendsActivity's, so it shows
 * them the same way.
 */
class FriendMessagesAdapter extends NewFriendsAdapter {
    FriendMessagesAdapter(Context context) {
        super(context);
    }
}
