/*
 * Fills a two-group expandable list from the phone's contacts: group 0 lists numbers the server
 * matched to players, with a friend-request button, and group 1 the rest, with an invite button.
 * The constructor loads saved matches and calls getContact, whose asynchronous query passes a
 * cursor to onContacts. onContacts collects up to 50 numbers not yet filed for
 * requestRegisterPlayer, whose reply files each one into mPlayerCache or mContactUser and calls
 * getContact again. When a pass finds no new numbers, or a lookup fails, publishContacts saves the
 * cache and refreshes the list.
 */
package com.lorvevio.wewars.friends;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	protected Context mContext;
	/**
	 * Snapshots of the key sets of mPlayerCache and mContactUser, taken in publishContacts. Child
	 * positions index into these, and both stay null until the first publish, so the list starts
	 * empty.
	 */
	private JSONArray mPlayerNums, mUserNums;
	/**
	 * Maps phone number to the server's player JSON plus contactName. It is persisted under
	 * cacheKey() ("player") in ContactCache, so matched numbers are not sent again on later visits.
	 */
	private JSONObject mPlayerCache;
	private final String mCacheFile = "ContactCache";
	private ExpandableListView mListView;

	private Handler mHandler;

	public ContactAdapter(Context context, ExpandableListView listView) {
		mListView = listView;
		mContext = context;
		// Created on the constructing thread, which is the UI thread when built from an activity's
		// onCreate, so publishContacts can post list updates back to it from a network callback.
		mHandler = new Handler();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String cacheStr = JavaDBMgr.getInstance().getString(mCacheFile, cacheKey());
		// A missing or unparsable cache starts an empty map, so every contact number is looked up
		// again.
		if (cacheStr != null) {
			try {
				mPlayerCache = new JSONObject(cacheStr);
			} catch (JSONException e) {
				e.printStackTrace();
				mPlayerCache = new JSONObject();
			}
		} else {
			mPlayerCache = new JSONObject();
		}
		getContact();
	}

	private static final String mShareText = "#脑力战争#这个游戏太好玩了，一上手根本就停不下来，还能跟世界各地的玩家对战或者成为好友，最重要的是能锻炼大脑，提高记忆力、反应能力等。";
	public void getContact() {
		AsyncQueryHandler asyncQuery = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie,
					Cursor cursor) {
				onContacts(cursor);
			}
		};
		String[] NUM_QUERY_PROJECTION = {
				Phone.DISPLAY_NAME,
				Phone.NUMBER
		};
		// No selection or sort order is given, so each pass reads every phone row again.
		// onContacts skips rows already filed, which is what lets repeated passes move on to new
		// numbers.
		asyncQuery.startQuery(0, null, Phone.CONTENT_URI, NUM_QUERY_PROJECTION, null, null, null);
	}

	/**
	 * One pass of getContact's over the contacts, each row a name and then the number it is looked
	 * up by; a subclass that lists others hands in rows of that form.
	 */
	protected void onContacts(Cursor cursor) {
		JSONArray bindArray = new JSONArray();
		JSONArray userArray = new JSONArray();
		int resultCount = 0;
		while(cursor.moveToNext()){
			String name = cursor.getString(0);
			String number = cursor.getString(1);
			// Numbers already matched, in this session or from the saved cache, and numbers
			// already known to have no player are both skipped. This is the only thing that moves
			// a later pass past the rows an earlier pass sent.
			if(!mPlayerCache.isNull(number)) {
				continue;
			}
			if(!mContactUser.isNull(number)){
				continue;
			}
			bindArray.put(number);
			JSONObject userJson = new JSONObject();
			try {
				userJson.put("name", name);
				userJson.put("bind", number);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			userArray.put(userJson);
			resultCount++;
			// numbers are sent to the server in batches of 50; the query restarts after each batch
			if(resultCount == 50){
				requestRegisterPlayer(bindArray, userArray);
				// The cursor is closed before returning because the reply starts a fresh query
				// rather than resuming this one.
				cursor.close();
				return;
			}
		}
		cursor.close();
		// This branch, and a failed lookup, save the cache and take the key snapshots. names() of an
		// empty object is null, which getChildrenCount and getGroup treat as 0.
		if(bindArray.length() == 0){
			publishContacts();
		}else{
			// With 120 new numbers, passes one and two send 50 each, pass three reaches the cursor
			// end with 20 and sends them, and pass four finds nothing and publishes.
			requestRegisterPlayer(bindArray, userArray);
		}
	}

	/**
	 * Numbers the server did not match, each mapped to its name/bind object from onContacts.
	 * Unlike mPlayerCache it is never saved, so these numbers are looked up again whenever a new
	 * adapter is built.
	 */
	protected JSONObject mContactUser = new JSONObject();
	/** What 15004 looks the list up as: type 1, phone numbers. */
	protected int lookupType() {
		return 1;
	}

	/** The ContactCache key that the matched players are kept under. */
	protected String cacheKey() {
		return "player";
	}

	/** Invites a contact of group 1: the text goes by SMS to the number. */
	protected void invite(String number, String text) {
		DeviceTier.sendSms(mContext, number, text);
	}

	/**
	 * Sends a lookupType() lookup for one batch. phoneArray and users were filled in step, so index i of
	 * one matches index i of the other.
	 */
	private void requestRegisterPlayer(final JSONArray phoneArray, final JSONArray users){
		try {
			JSONObject requestMsg = new JSONObject();
			requestMsg.put("type", lookupType());
			requestMsg.put("list", phoneArray);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15004,
					requestMsg, new NetworkMgr.ICallback(){
                        @Override
                        public void onCompleted(JSONObject jsonObject, boolean success) {
                            if(success){
                                // Each returned player is keyed by its own bind value. The loop
                                // below checks the sent numbers against those keys by exact
                                // string, so a number returned under a different form counts as
                                // unmatched.
                                JSONArray userList = jsonObject.optJSONArray("list");
                                int length = userList.length();
                                for(int i = 0; i < length; ++i){
                                    JSONObject user = userList.optJSONObject(i);
                                    String bindNum = user.optString("bind");
                                    try {
                                        mPlayerCache.put(bindNum, user);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each sent number goes into one map. A match gets the contact's
                                // name added as contactName, and a miss goes into mContactUser so
                                // the next pass skips it.
                                length = phoneArray.length();
                                for(int i = 0; i < length; ++i){
                                    String number = phoneArray.optString(i);
                                    if(mPlayerCache.isNull(number)){
                                        try {
                                            mContactUser.put(number, users.optJSONObject(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }else{
                                        try {
                                            mPlayerCache.optJSONObject(number).put("contactName",
                                                    users.optJSONObject(i).optString("name"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Starting over instead of continuing lets onContacts re-read the
                                // contacts against the updated maps; the cycle ends once a pass
                                // adds nothing new.
                                getContact();
                            }else{
                                // After a failed lookup this batch's numbers are in neither map,
                                // so they are not listed, but everything matched so far is saved
                                // and shown.
                                publishContacts();
                            }
                        }
                    });

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Saves the cache and shows the numbers known so far. */
	private void publishContacts() {
		JavaDBMgr.getInstance().putString(mCacheFile, cacheKey(), mPlayerCache.toString());
		mPlayerNums = mPlayerCache.names();
		mUserNums = mContactUser.names();
		// notifyDataSetChanged and expandGroup touch the list view, so they run through mHandler
		// rather than on the thread that delivered the reply. Both groups are expanded so every
		// row shows at once.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
				for (int i = 0; i < getGroupCount(); ++i){
					mListView.expandGroup(i);
				}
			}
		});
	}

	@Override
	public JSONObject getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0){
			// childPosition indexes the key snapshot, and the key, a phone number, then fetches
			// the player or contact object from its map.
			return mPlayerCache.optJSONObject(mPlayerNums.optString(childPosition));
		}else{
			return mContactUser.optJSONObject(mUserNums.optString(childPosition));
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildTypeCount() {
		// Two child types, with getChildType returning the group index, keep a player row from
		// being recycled into the invite group or the other way round. getChildView relies on this
		// when it reuses convertView's holder.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A new row is inflated from its group's layout, and its click listener is attached once
		// here. The listener reads its target from the view's tag, which is reset on every bind
		// below.
		if(convertView == null){
			holder = new ChildViewHolder();
			if(groupPosition == 0){
				convertView = mInflater.inflate(R.layout.item_contact_player, null);
				holder.nameView = ((TextView)convertView.findViewById(R.id.name_tv));
				holder.avatarView = (ImageView) convertView.findViewById(R.id.photo);
				holder.contactNameView = ((TextView)convertView.findViewById(R.id.contact_name_tv));
				holder.addView = convertView.findViewById(R.id.add_tv);
				holder.addView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						playSound("index_add.mp3");
						String toId = (String)view.getTag();
						requestToMakeFriends(toId);
					}
				});
			}else {
				convertView = mInflater.inflate(R.layout.item_contact_user, null);
				holder.nameView = ((TextView)convertView.findViewById(R.id.name_tv));
				holder.inviteView = convertView.findViewById(R.id.invite_tv);
				holder.inviteView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						playSound("index_add.mp3");
						String phone = (String)view.getTag();
						// The invite text is the fixed share text followed by the share URL prefix
						// and the player's own uid.
						invite(phone, mShareText + AppConfig.shareUrlPrefix + UserData.getUid());
					}
				});
			}
			convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder)convertView.getTag();
		}
		JSONObject userJson = getChild(groupPosition, childPosition);
		if(groupPosition == 0){
			// Gender 1 loads the avatar with bigAvatarOptions; any other value uses
			// smallAvatarOptions.
			if (1 == userJson.optInt("gender")) {
				ImageLoader.getInstance().displayImage(
						AppUtils.buildHeadUrl(userJson.optString("avatar")),
						holder.avatarView, MediaUtils.bigAvatarOptions);
			} else {
				ImageLoader.getInstance().displayImage(
						AppUtils.buildHeadUrl(userJson.optString("avatar")),
						holder.avatarView, MediaUtils.smallAvatarOptions);
			}
			holder.nameView.setText(userJson.optString("name"));
			holder.contactNameView.setText(userJson.optString("contactName"));
			holder.addView.setTag(userJson.optString("uid"));
		}else {
			holder.nameView.setText(userJson.optString("name"));
			// The invite button is tagged with the phone-number key itself, and that is the number
			// the base invite() sends the SMS to.
			holder.inviteView.setTag(mUserNums.optString(childPosition));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupPosition == 0){
			return mPlayerNums == null ? 0: mPlayerNums.length();
		}else{
			return mUserNums == null ? 0 : mUserNums.length();
		}
	}

	@Override
	public String getGroup(int groupPosition) {
        String result;
		if (groupPosition == 0){
            int length = mPlayerNums == null ? 0: mPlayerNums.length();
            // The count is formatted into the resource text; before the first publish both headers
            // show 0.
            result = String.format(mContext.getResources().getString(R.string.how_much_friend_add), length);
		}else {
            int length = mUserNums == null ? 0 : mUserNums.length();
            result = String.format(mContext.getResources().getString(R.string.how_much_friend_invite), length);
		}

        return result;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		TextView titleView;
		if(convertView == null){
			// Headers are plain TextViews built in code: 14sp text, vertically centred, padded
			// 35dp on the left and 8dp above and below, converted to pixels.
			titleView = new TextView(mContext);
			titleView.setTextSize(14);
			titleView.setTextColor(mContext.getResources().getColor(R.color.title_color3));			
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			titleView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			titleView.setPadding((int)AppUtils.dpToPx(mContext.getResources(), 35), 
					(int)AppUtils.dpToPx(mContext.getResources(), 8), 0, (int)AppUtils.dpToPx(mContext.getResources(), 8));
		}else {
			titleView = (TextView) convertView;
		}
		titleView.setText(getGroup(groupPosition));
		return titleView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	private void playSound(String name) {
		SoundManager.getInstance().playEffect(name);
	}
	class ChildViewHolder{
		TextView nameView;
		TextView contactNameView;
		View addView;
		View inviteView;
		ImageView avatarView;
	}
	private void requestToMakeFriends(String toId){
		try {
			JSONObject reqData = new JSONObject();
			reqData.put("to_uid",  toId);
			reqData.put("content", "");
			reqData.put("source", 0);
			// The request is sent with no callback and the toast appears right after sending, so
			// it shows whatever the server later answers.
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15001, reqData, null);
			Toast.makeText(mContext, R.string.requested_add_friends, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
