/*
 * Shows the friend list with a pinned section header, a letter bar and a header row linking to
 * friend dynamics and new friends. The view is inflated once and kept in mContentView, so later
 * onCreateView calls reuse it. Each fragment resume requests the list from the server, and the
 * first resume also fills the adapter from the JavaDBMgr cache. A successful reply refreshes the
 * adapter, registers each friend with OpenIMHelper and overwrites the cache, while a failed one
 * falls back to the cache. Deleting a friend by long press triggers another fetch.
 */
package com.lorvevio.wewars.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseFragment;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.friends.FriendDynamicsActivity;
import com.lorvevio.wewars.friends.NewFriendsActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSubFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * File and key under which the last fetched friend array is stored as a JSON string.
     */
    private static final String mCacheFile = "FriendsContact";
    private static final String mCacheKey = "cantact";
    /**
     * Cleared after the first resume so the cache is shown only once, before any server reply.
     */
    private boolean mFirst = true;
    private View mContentView;
    private PinnedHeaderListView mFriendsList;
    private BladeView mNavigationLetterView;
    private View mHeaderView;
    private View mNoFriendsView;
    private ContactSubAdapter mAdapter;
    private View mFriendDynamicsView;
    private View mFriendDynamicsBadgeView;
    private View mNewFriendsView;
    private TextView mNewFriendsBadgeView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the retained view keeps the adapter, list and badges across view recreation
        // instead of building them again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_contact, container, false);
            initView(mContentView, inflater);
            setView(inflater);
        }
        return mContentView;
    }

    private void initView(View contentView, LayoutInflater inflater) {
        mNoFriendsView = contentView.findViewById(R.id.no_friends_tv);
        mFriendsList = (PinnedHeaderListView) contentView.findViewById(R.id.listview);
        mHeaderView = inflater.inflate(R.layout.header_friends_list, mFriendsList, false);
        // The header is added as a non-selectable header view, which makes every list position one
        // higher than the adapter position. The click handlers and the adapter's pinned header
        // code subtract 1 for it.
        mFriendsList.addHeaderView(mHeaderView, null, false);
        initListHeader(mHeaderView);
        mNavigationLetterView = (BladeView) contentView.findViewById(R.id.navigation_letter);
    }

    private void initListHeader(View headerView) {
        mFriendDynamicsView = headerView.findViewById(R.id.friend_dynamics_ll);
        mFriendDynamicsView.setOnClickListener(this);
        mFriendDynamicsBadgeView = headerView.findViewById(R.id.dynamicsBadgeView);
        mNewFriendsView = headerView.findViewById(R.id.new_friends_ll);
        mNewFriendsView.setOnClickListener(this);
        mNewFriendsBadgeView = (TextView) headerView.findViewById(R.id.newFriendsBadgeView);
    }

    private void setView(LayoutInflater inflater) {
        setContactListView(inflater);
        // The letter bar starts hidden and is shown only once a non-empty list is loaded.
        mNavigationLetterView.setVisibility(View.GONE);
    }

    private void setContactListView(LayoutInflater inflater) {
        mFriendsList.setPinnedHeaderView(inflater.inflate(R.layout.listview_section_friends_contact, mFriendsList, false));
        mFriendsList.setOnItemClickListener(this);
        mFriendsList.setOnItemLongClickListener(this);
        mAdapter = new ContactSubAdapter(getActivity(), mFriendsList);
        // The adapter gets the list and letter bar so it can scroll on letter taps, and it also
        // serves as the scroll listener that drives the pinned header.
        mAdapter.setNavigationView(mNavigationLetterView);
        mFriendsList.setAdapter(mAdapter);
        mFriendsList.setOnScrollListener(mAdapter);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Reading the cache before the request gives an immediate list on first show. Later
        // resumes keep the current contents until the reply arrives.
        if (mFirst) {
            readCache();
            mFirst = false;
        }
        getFriendsList();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        ((MainTabActivity) getActivity()).getNoticeCount();
        mNavigationLetterView.hidePopupWindow();
    }

    private void readCache() {
        String cache = JavaDBMgr.getInstance().getString(mCacheFile, mCacheKey);
        // A missing cache leaves the list untouched. An empty array shows the no-friends text and
        // hides the letter bar, and an unparsable cache is only logged.
        if (cache != null) {
            try {
                JSONArray friends = new JSONArray(cache);
                mAdapter.setItems(friends);
                if (friends.length() > 0) {
                    mNoFriendsView.setVisibility(View.GONE);
                    mNavigationLetterView.setVisibility(View.VISIBLE);
                } else {
                    mNoFriendsView.setVisibility(View.VISIBLE);
                    mNavigationLetterView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getFriendsList() {
        JSONObject json = new JSONObject();
        try {
            json.put("page_no", 0);
            json.put("page_size", 0);
            NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_15000, json, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject response, boolean success) {
                    if (success) {
                        final JSONArray friends = response.optJSONArray("results");
                        // View changes are posted with runOnUiThread and made only while the
                        // fragment has an activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.setItems(friends);
                                    if (friends.length() > 0) {
                                        mNoFriendsView.setVisibility(View.GONE);
                                        mNavigationLetterView.setVisibility(View.VISIBLE);
                                    } else {
                                        mNoFriendsView.setVisibility(View.VISIBLE);
                                        mNavigationLetterView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        // Each friend's uid, avatar, name, gender and birthday are handed to
                        // OpenIMHelper, and the raw array is stored as the new cache. This runs in
                        // the callback's own thread, even when the fragment has no activity.
                        JSONObject friend;
                        int count = friends.length();
                        for (int i = 0; i < count; i++) {
                            friend = friends.optJSONObject(i);
                            OpenIMHelper.getInstance().cacheUserInfo(
                                    friend.optString("uid"),
                                    friend.optString("avatar"),
                                    friend.optString("name"),
                                    friend.optInt("gender"),
                                    friend.optString("birthday"));
                        }
                        JavaDBMgr.getInstance().putString(mCacheFile, mCacheKey, friends.toString());
                    } else {
                        // On failure the cached list is shown again, so the screen reflects the
                        // last successful fetch.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    readCache();
                                }
                            });
                        }
                    }
                }
            }, getActivity());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting 1 turns the list position into an adapter position by skipping the header
        // view. The header row itself is not clickable because it was added as non-selectable.
        JSONObject user = mAdapter.getItem(position - 1);
        Intent intent = new Intent(getActivity(), InfoHomeActivity.class);
        intent.putExtra("uid", user.optString("uid"));
        // The profile screen receives the "username" field under the "name" extra, plus uid,
        // gender, avatar, province, rank and credits.
        intent.putExtra("name", user.optString("username"));
        intent.putExtra("gender", user.optInt("gender"));
        intent.putExtra("avatar", user.optString("avatar"));
        intent.putExtra("province", user.optString("province"));
        intent.putExtra("rank", user.optInt("rank"));
        intent.putExtra("credits", user.optInt("credits"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Opening either screen hides its badge immediately, without waiting for a new count.
        if (v == mFriendDynamicsView) {
            startActivity(new Intent(getActivity(), FriendDynamicsActivity.class));
            mFriendDynamicsBadgeView.setVisibility(View.GONE);
        } else if (v == mNewFriendsView) {
            startActivity(new Intent(getActivity(), NewFriendsActivity.class));
            mNewFriendsBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press so no item click follows. The friend is removed
        // only after the dialog's confirm button.
        final JSONObject item = mAdapter.getItem(position - 1);
        final String name = item.optString("name");
        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(getResources().getString(R.string.determine_delete_friend, name))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int uid = item.optInt("uid");
                        deleteFriend(uid);
                    }
                }).setNeutralButton(R.string.cancel, null).create().show();
        return true;
    }

    private void deleteFriend(int uid) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", uid);
            NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15007, json, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(final JSONObject response, final boolean success) {
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Deletion counts as done only when the request succeeded and the
                            // reply status is 0. The list is then fetched again so the friend
                            // disappears.
                            if (success && response.optInt("status") == 0) {
                                Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_LONG).show();
                                getFriendsList();
                            } else {
                                Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showBadge(int newFriendsCount, int friendDynamicCount) {
        // Badges can be set before the view exists, in which case the call is ignored.
        if (mFriendDynamicsBadgeView == null || mNewFriendsBadgeView == null) {
            return;
        }
        // Both badges are hidden first so a zero count clears a badge shown earlier. Only the
        // new-friends badge displays the number.
        mFriendDynamicsBadgeView.setVisibility(View.GONE);
        mNewFriendsBadgeView.setVisibility(View.GONE);
        if (friendDynamicCount > 0) {
            mFriendDynamicsBadgeView.setVisibility(View.VISIBLE);
        }
        if (newFriendsCount > 0) {
            mNewFriendsBadgeView.setVisibility(View.VISIBLE);
            mNewFriendsBadgeView.setText(String.valueOf(newFriendsCount));
        }
    }
}
