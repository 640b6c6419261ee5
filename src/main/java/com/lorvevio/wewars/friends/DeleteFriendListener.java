package com.lorvevio.wewars.friends;

import android.content.DialogInterface;

/**
 * The delete dialog's OK button: deletes the friend at the long-pressed list position.
 */
class DeleteFriendListener implements DialogInterface.OnClickListener {
    private final FriendsFragment fragment;
    private final int position;

    DeleteFriendListener(FriendsFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteFriend(fragment.adapter.getFriend(position).optInt("uid"));
    }
}
