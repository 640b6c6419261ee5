/*
 * Shows the user's friends as a lettered, multi-select list and, on confirm, asks the server to
 * create a room, invites each selected friend to it and opens the room screen. The first resume
 * fills the list from a cached JSON array. Every resume then requests the list from the server,
 * which refreshes the adapter and rewrites the cache; a failed request reloads the cache instead.
 * Selection state lives in the adapter's item objects, and this activity reads it back to show the
 * count on the confirm button and to collect uids.
 */
package com.lorvevio.wewars.pvm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.BladeView;
import com.lorvevio.wewars.widget.PinnedHeaderListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMInviteFriendsActivity extends BaseActivity
        implements
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener {
    private TextView mConfirmView;
    private BladeView mNavigationLetterView;
    private PinnedHeaderListView mListView;
    private PVMInviteFriendsAdapter mListAdapter;
    private View mNoFriendsView;
    /**
     * File and key under which the friend JSON array is both read and written through JavaDBMgr;
     * changing either means the data saved under the old names is no longer read.
     */
    private static final String mCacheFile = "FriendsContact";
    private static final String mCacheKey = "cantact";
    /**
     * True only until the first onResume, so the cache is read once and later resumes go straight
     * to the server.
     */
    private boolean mFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pvm_invite_friends);
        initialization();
    }

    private void initialization() {
        initView();
    }

    private void initView() {
        TextView titleview = (TextView)findViewById(R.id.titleview);
        titleview.setText(R.string.pvm_invite_friends_title);

        View goback = findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound("index_add.mp3");
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        
        initTopRightText();
        initListView();
        mNoFriendsView=findViewById(R.id.no_friends_tv);
    }
    
    private void initTopRightText(){
        findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
        mConfirmView = (TextView)findViewById(R.id.right_tv);
        mConfirmView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Stays hidden until at least one friend is selected; updateSelectedCount toggles it after
        // each tap.
        mConfirmView.setVisibility(View.INVISIBLE);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // disable view click 2seconds
                mConfirmView.setEnabled(false);
                mConfirmView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mConfirmView.setEnabled(true);
                    }
                }, 2000);
                // Room creation starts at once; the 2000 ms disabled window means a quick second
                // tap cannot send another create request.
                onSelectCompleteHandler();
            }
        });
    }

    private void initListView() {
        View view;

        mNavigationLetterView = (BladeView)findViewById(R.id.navigation_letter);
        // Kept hidden until setListData receives a non-empty array.
        mNavigationLetterView.setVisibility(View.GONE);

        mListView = (PinnedHeaderListView)findViewById(R.id.listview);
        view = getLayoutInflater().inflate(R.layout.listview_section_friends_contact,
                mListView, false);
        // Inflated with the list as parent for layout params but not attached, so the list can
        // draw it as the floating section header.
        mListView.setPinnedHeaderView(view);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        mListAdapter = new PVMInviteFriendsAdapter(this, mListView);
        mListAdapter.setNavigationView(mNavigationLetterView);
        mListView.setAdapter(mListAdapter);
        // The adapter is the scroll listener so the pinned header is repositioned as rows scroll.
        mListView.setOnScrollListener(mListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirst) {
            setListDataByCache();
            mFirst = false;
        }
        // Runs on every resume, including the first, so cached data shown just above is replaced
        // once the server answers.
        setListDataByServer();
    }

    @Override
    public void onPause() {
        super.onPause();
        mNavigationLetterView.hidePopupWindow();
    }

    private void updateSelectedCount(int count){
        if (count <= 0) {
            mConfirmView.setVisibility(View.INVISIBLE);
        } else {
        	// The count is formatted into the string resource, e.g. three selected friends put 3
        	// into the confirm text.
        	mConfirmView.setText(getString(R.string.pvm_invite_friends_confirm, count));
            mConfirmView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
        // Flips the item's stored flag, then recounts by scanning every item through
        // getSelectedFriendUIDs.
        mListAdapter.setItemSelect(idx, !mListAdapter.getItemHasSelected(idx));
        updateSelectedCount(mListAdapter.getSelectedFriendUIDs().size());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Consumes long presses with no action, so they do not fall through to a normal click.
        return true;
    }
    
	private void onSelectCompleteHandler() {
		requestCreateRoom();
	}
    
    private void inviteSelectedFriendsToServer(int roomId) {
        ArrayList<String> uids = mListAdapter.getSelectedFriendUIDs();
        if (uids.size() > 0) {
        	for (String uid : uids) {
        		// Each uid string is parsed with Integer.valueOf, so a non-numeric uid throws
        		// NumberFormatException here, on the UI thread.
        		NetworkMgr.getInstance().inviteToRoom(roomId, Integer.valueOf(uid));
        	}
        }
    }
    
    private void requestCreateRoom() {
    	String trim = getString(R.string.create_pvm_room_slogan_default).trim();
    	int leagueId = UserData.getLeagueId();
    	// Sends the trimmed default slogan and the user's league id; the reply is handled on the
    	// UI thread because it may arrive on another thread.
    	NetworkMgr.getInstance().createLeague(trim, leagueId, 1,
    		new NetworkMgr.ICallback() {
				
				@Override
				public void onCompleted(final JSONObject object, final boolean success) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The do/while(false) lets each failed check break to the shared
							// failure toast below; only the success path and a reply with another
							// protocol return early, the latter silently.
							do {
								if (!success)
									break;
								// only handle the create-room response
								if (object.optInt("protocol") != MessageCodes.MSG_12160) {
									return;
								}
								// Only status 0 counts as success; any other status falls through
								// to the toast. A missing roomid reads as 0 through optInt.
								if (object.optInt("status") == 0) {
									int roomId = object.optInt("roomid");
									// Invites are sent before the room screen opens and this
									// activity finishes.
									inviteSelectedFriendsToServer(roomId);
									
									Intent intent = new Intent(PVMInviteFriendsActivity.this,
											PVMRoomActivity.class);
									intent.putExtra("roomid", roomId);
									intent.putExtra("mode", 0);
							        startActivity(intent);
							        finish();
									return;
								}
							} while (false);
							
							Toast.makeText(PVMInviteFriendsActivity.this,
									R.string.create_room_fail, Toast.LENGTH_LONG).show();
						}
					});
				}
			});
	}

    private void setListData(JSONArray results) {
        // A null array leaves the current list as it is; an empty array clears the adapter and
        // shows the no-friends text.
        if (results != null) {
            mListAdapter.setItems(results);

            if (results.length() > 0) {
                mNoFriendsView.setVisibility(View.GONE);
                mNavigationLetterView.setVisibility(View.VISIBLE);
            } else {
                mNoFriendsView.setVisibility(View.VISIBLE);
                mNavigationLetterView.setVisibility(View.GONE);
            }
        }
    }

    private void setListDataByCache() {
        // Null means nothing cached yet; malformed cached JSON is logged and ignored, leaving the
        // list unchanged.
        String cache = JavaDBMgr.getInstance().getString(mCacheFile, mCacheKey);
        if (cache != null) {
            try {
                JSONArray results = new JSONArray(cache);
                setListData(results);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setListDataByServer() {
        JSONObject data = new JSONObject();
        try {
            data.put("page_no", 0);
            data.put("page_size", 0);
            NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_15000, data, new NetworkMgr.ICallback() {
                @Override
                public void onCompleted(JSONObject object, boolean success) {
                    if (success) {
                        // The adapter update is posted to the UI thread, while the cache write
                        // below runs on the callback's own thread.
                        final JSONArray results = object.optJSONArray("results");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setListData(results);
                            }
                        });
                        if (results != null) {
                            // The cache is only overwritten when the reply contained a results
                            // array.
                            JavaDBMgr.getInstance().putString(mCacheFile, mCacheKey, results.toString());
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the last saved list is shown again.
                                setListDataByCache();
                            }
                        });
                    }
                }
            }, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
