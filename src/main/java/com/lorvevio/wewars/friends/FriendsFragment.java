/*
 * Holds the friends tab. onCreateView sets up the header, list, add-friends and messages buttons
 * and attaches a FriendsAdapter. onResume reloads the list from the server with MSG_15000 each
 * time the fragment comes back. A tap opens InfoHomeActivity with the friend's fields. A long
 * press asks for confirmation and passes the position to DeleteFriendListener. deleteFriend sends
 * MSG_15007 with a uid. Server replies go to callbacks built with this fragment. A badge on the
 * messages button can be shown or hidden from outside.
 */
package com.lorvevio.wewars.friends;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.other.InfoHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Package-visible, unlike the views below, so other classes in this package can reach the
     * adapter and the empty and list containers.
     */
    FriendsAdapter adapter;
    View listContainer;
    View noFriendsView;

    private ListView friendsList;
    private View addFriendsButton;
    private View messagesButton;
    private View badgeView;

    /*
     * Lifecycle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        rootView.findViewById(R.id.right_ll).setVisibility(View.VISIBLE);
        messagesButton = rootView.findViewById(R.id.right_tv);
        badgeView = rootView.findViewById(R.id.badgeView);

        TextView titleView = (TextView) rootView.findViewById(R.id.titleview);
        titleView.setText(R.string.friend);
        // This is a top-level tab, so the header's back button is hidden instead of wired.
        rootView.findViewById(R.id.goback).setVisibility(View.GONE);

        noFriendsView = rootView.findViewById(R.id.no_friends_tv);
        friendsList = (ListView) rootView.findViewById(R.id.listview);
        listContainer = rootView.findViewById(R.id.listview_ll);
        friendsList.setOnItemClickListener(this);
        friendsList.setOnItemLongClickListener(this);

        addFriendsButton = rootView.findViewById(R.id.add_friends_tv);
        addFriendsButton.setOnClickListener(this);
        messagesButton.setOnClickListener(this);

        adapter = new FriendsAdapter(getActivity());
        friendsList.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        /* Refresh */
        loadFriends();
    }

    /*
     * Badge
     */
    public void showBadge() {
        // badgeView is only assigned in onCreateView, so calling this or hideBadge before the view
        // exists throws a NullPointerException.
        badgeView.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(View.GONE);
    }

    /*
     * Cloud API
     */
    public void loadFriends() {
        JSONObject body = new JSONObject();
        try {
            // The body sends page_no and page_size both as zero.
            body.put("page_no", 0);
            body.put("page_size", 0);
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15000, body, new FriendsLoadCallback(this));
        } catch (JSONException e) {
            // If building the body fails, no request is sent and the list keeps its old contents.
            e.printStackTrace();
        }
    }

    /*
     * ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendsAdapter.ViewHolder vh = (FriendsAdapter.ViewHolder) view.getTag();
        // The row data comes from the adapter by position, not from the row's view.
        JSONObject friend = adapter.getFriend(position);
        Intent intent = new Intent(getActivity(), InfoHomeActivity.class);
        // optString gives "" and optInt gives 0 for missing keys, so a friend with no rank is
        // passed on as rank 0 rather than failing.
        intent.putExtra("uid", friend.optString("uid"));
        intent.putExtra("name", friend.optString("username"));
        intent.putExtra("gender", friend.optInt("gender"));
        intent.putExtra("avatar", friend.optString("avatar"));
        intent.putExtra("province", friend.optString("province"));
        intent.putExtra("rank", friend.optInt("rank"));
        intent.putExtra("credits", friend.optInt("credits"));
        startActivity(intent);
    }

    /*
     * AddFriends
     */
    @Override
    public void onClick(View v) {
        // Only two views register this listener, so the else branch is the messages button.
        // Opening messages also hides the unread badge.
        if (v == addFriendsButton) {
            startActivity(new Intent(getActivity(), AddFriendsActivity.class));
        } else {
            startActivity(new Intent(getActivity(), FriendMessagesActivity.class));
            hideBadge();
        }
    }

    /*
     * Delete friends
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The confirm button hands the position to DeleteFriendListener. The cancel button has no
        // listener and only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                .setMessage(getString(R.string.determine_delete_friend, adapter.getFriend(position).optString("name")))
                                .setPositiveButton(R.string.ok, new DeleteFriendListener(this, position))
                                .setNeutralButton(R.string.cancel, null)
                                .create();
        dialog.show();
        // Returning true consumes the long press, so onItemClick does not also open the friend's
        // page.
        return true;
    }

    /**
     * Not private, so other classes in this package can trigger the delete. The reply goes to
     * DeleteFriendCallback.
     */
    final void deleteFriend(int uid) {
        try {
            JSONObject body = new JSONObject();
            body.put("uid", uid);
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15007, body, new DeleteFriendCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
