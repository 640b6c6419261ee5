/*
 * Shows the friend-activity feed: on every resume it asks the server for the latest entries and
 * fills a list, or shows empty-state texts and an add-friend button when none come back. initView
 * binds views and click handlers, setView attaches the adapter and opens a profile page for a
 * tapped entry, and getFriendDynamics sends the request and switches visibility on the UI thread.
 * After each non-empty load, the pos_id of the first entry is saved in local storage.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 好友动态
 */
public class FriendDynamicsActivity extends BaseActivity {
    private FriendDynamicsAdapter mAdapter;
    private ListView mListView;
    private View mListViewContainer;
    private View mNoneDynamicsView;
    private View mNoneDynamics2View;
    private View mAddFriendBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamics);

        initView();
        setView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than only in onCreate refreshes the feed each time the user comes
        // back from a screen this one opened, such as AddFriendsActivity or a profile page.
        getFriendDynamics();
    }

    private void initView() {
        ((TextView)findViewById(R.id.titleview)).setText(R.string.friend_dynamics);
        findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound("index_add.mp3");

                finish();
            }
        });

        mNoneDynamicsView = findViewById(R.id.no_friend_dynamics_tv);
        mNoneDynamics2View = findViewById(R.id.no_friend_dynamics2_tv);
        mListViewContainer = findViewById(R.id.listview_ll);
        mListView = (ListView)findViewById(R.id.listview);
        mAddFriendBtn = findViewById(R.id.add_friend_tv);
        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FriendDynamicsActivity.this, AddFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setView() {
        // setView must run after initView, because it uses mListView, which initView looks up.
        mAdapter = new FriendDynamicsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the raw JSON object of the tapped entry. uid, name, gender
                // and avatar come from it, while province, rank and credits are always sent as the
                // fixed values shown.
                JSONObject info = mAdapter.getItem(position);

                Intent intent = new Intent(FriendDynamicsActivity.this, InfoHomeActivity.class);
                intent.putExtra("uid", info.optString("uid"));
                intent.putExtra("name", info.optString("name"));
                intent.putExtra("gender", info.optInt("gender"));
                intent.putExtra("avatar", info.optString("avatar"));
                intent.putExtra("province", "未知");
                intent.putExtra("rank", 0);
                intent.putExtra("credits", 0);
                startActivity(intent);
            }
        });
    }

    private void getFriendDynamics() {
        try {
            JSONObject data = new JSONObject();
            // Every load sends the same pos and direct values of 0, and nothing here requests
            // further pages.
            data.put("pos", 0);
            data.put("direct", 0);
            NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_15008, data, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject data, boolean isSuccess) {
                    // A failed request leaves the screen as it was, including whatever list or
                    // empty state the previous load set.
                    if (isSuccess) {
                        final JSONArray dynamicLists = data.optJSONArray("results");
                        // The callback may arrive off the main thread, so adapter and visibility
                        // changes are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty array shows the list and hides all three empty-state
                                // views, and an empty one does the reverse, so after each
                                // successful load exactly one of the two layouts is visible.
                                if (dynamicLists.length() > 0) {
                                    // 缓存最新的pos id
                                    JavaDBMgr.getInstance().putString("CACHE_FILE",
                                            "dynamic_pos",
                                            dynamicLists.optJSONObject(0).optString("pos_id"));

                                    mAdapter.setItems(dynamicLists);

                                    mListViewContainer.setVisibility(View.VISIBLE);
                                    mNoneDynamicsView.setVisibility(View.GONE);
                                    mNoneDynamics2View.setVisibility(View.GONE);
                                    mAddFriendBtn.setVisibility(View.GONE);
                                } else {
                                    mNoneDynamicsView.setVisibility(View.VISIBLE);
                                    mNoneDynamics2View.setVisibility(View.VISIBLE);
                                    mListViewContainer.setVisibility(View.GONE);
                                    mAddFriendBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }, this);
        } catch (JSONException ex) {
            // If building the request throws, nothing is sent and the screen keeps its current
            // state.
            ex.printStackTrace();
        }
    }
}
