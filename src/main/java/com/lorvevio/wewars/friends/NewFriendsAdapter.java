/*
 * Adapter behind NewFriendsActivity's list: each JSON item becomes a row with an avatar, the
 * sender name, a message line and, depending on "type" and "status", an add button, an agree
 * button or a status label. Click listeners are attached once per inflated row and read the
 * current item from view tags set during binding. That way a recycled row acts on the item it now
 * shows. Taps send friend requests or acceptances to the server and update the row at once; type 3
 * rows also look up a local contact name asynchronously.
 */
package com.lorvevio.wewars.friends;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsAdapter extends JSONArrayAdapter{

	public NewFriendsAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * When convertView is given, the FriendItemHolder stored as the row's tag is reused; a new row
	 * is inflated and wired only otherwise.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendItemHolder holder;
		if (convertView == null) {
			holder = new FriendItemHolder();
			convertView = mInflater.inflate(R.layout.item_new_friend, parent, false);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.contentView = (TextView) convertView.findViewById(R.id.content_tv);
			holder.addFriendView = convertView.findViewById(R.id.add_friend_tv);
			holder.addFriendView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The target uid and status label come from tags written in the type 3 and
					// type 4/5 branches below. The button hides and the label shows the added text
					// without waiting for the server.
					requestToMakeFriends((Integer) v.getTag(R.id.tag_first));
					TextView statusView = (TextView) v.getTag(R.id.tag_second);
					v.setVisibility(View.GONE);
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(R.string.added);
				}
			});
			holder.agreeView = convertView.findViewById(R.id.agree_tv);
			holder.agreeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This tag is only set in the pending type 1 branch, hence the null check.
					JSONObject friend_obj = (JSONObject) v.getTag(R.id.tag_first);
					if (friend_obj != null) {
						responseToMakeFriends(friend_obj.optString("id"), 1);
						v.setVisibility(View.GONE);
						TextView statusView = (TextView) v.getTag(R.id.tag_second);
						statusView.setVisibility(View.VISIBLE);
						statusView.setText(R.string.agreed);
						try {
							// Writing status 1 into the shared JSON item makes later rebinds show
							// the agreed label. It also makes NewFriendsActivity route a tap on
							// this row to the profile screen instead of the response screen.
							friend_obj.put("status", 1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			holder.statusView = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(holder);
		} else {
			holder = (FriendItemHolder) convertView.getTag();
		}
        
		JSONObject friend_obj = getItem(position);
		holder.nameView.setText(friend_obj.optString("from_name"));
		
		// Gender 1 selects MediaUtils.bigAvatarOptions; any other value, including a missing one
		// read as 0, selects smallAvatarOptions.
		if (1 == friend_obj.optInt("gender")) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(friend_obj.optString("from_avatar")), holder.photoView, MediaUtils.bigAvatarOptions);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(friend_obj.optString("from_avatar")), holder.photoView, MediaUtils.smallAvatarOptions);
		}
		
		int type = friend_obj.optInt("type");
		String content = "";
		if (1 == type) {
			content = friend_obj.optString("content");
			// Empty content falls back to the default request text.
			if ("".equals(content)) {
				holder.contentView.setText(R.string.request_add_friends);
			} else {
				holder.contentView.setText(content);
			}
			int status = friend_obj.optInt("status");
			// Status 0 and 1 show a fixed label only. Any other status, such as 2, shows the agree
			// button tagged with this item and its status label.
			if (status == 0) {
				holder.addFriendView.setVisibility(View.GONE);
				holder.agreeView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.disagreed);
			} else if (status == 1) {
				holder.addFriendView.setVisibility(View.GONE);
				holder.agreeView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.agreed);
			} else {
				holder.addFriendView.setVisibility(View.GONE);
				holder.agreeView.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				holder.agreeView.setTag(R.id.tag_first, friend_obj);
				holder.agreeView.setTag(R.id.tag_second, holder.statusView);
			}
			// Every branch except type 3 clears the content tag. A contact lookup still running
			// for an earlier binding of this row then no longer matches and is dropped.
			holder.contentView.setTag("");
		} else if (2 == type) {
			holder.addFriendView.setVisibility(View.GONE);
			holder.agreeView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
			content = friend_obj.optString("content");
			holder.contentView.setText(content);
			holder.contentView.setTag("");
		} else if (3 == type) {
			// The phone number from params is shown at once and stored as the content tag.
			// getContactName later replaces it with the contact's name if the row still shows the
			// same number.
			String phone = friend_obj.optString("params");
			holder.contentView.setText(mContext.getResources().getString(R.string.contact_text, phone));
			holder.contentView.setTag(phone);
			holder.addFriendView.setVisibility(View.VISIBLE);
			holder.agreeView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
			holder.addFriendView.setTag(R.id.tag_first, friend_obj.optInt("from_uid"));
			holder.addFriendView.setTag(R.id.tag_second, holder.statusView);
			getContactName(holder.contentView, phone);
		} else if (4 == type || 5 == type) {
			holder.contentView.setText(mContext.getResources().getString(R.string.maybe_friend));
			holder.contentView.setTag("");
			holder.addFriendView.setVisibility(View.VISIBLE);
			holder.agreeView.setVisibility(View.GONE);
			holder.statusView.setVisibility(View.GONE);
			holder.addFriendView.setTag(R.id.tag_first, friend_obj.optInt("from_uid"));
			holder.addFriendView.setTag(R.id.tag_second, holder.statusView);
		}
		return convertView;
	}

	// Looks up the local contact name for a phone number and shows it, unless the row was reused meanwhile
	private void getContactName(final TextView textView, final String phone) {
		AsyncQueryHandler handler = new AsyncQueryHandler(mContext.getContentResolver()) {
			@Override
			protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
				// The tag check drops results for a row rebound to another item. Each matching
				// contact posts its own update, so with several matches the last name posted is
				// what stays shown.
				if (textView.getTag().equals(phone)) {
					while (cursor.moveToNext()) {
						final String name = cursor.getString(0);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								textView.setText(mContext.getResources().getString(R.string.contact_text, name));
							}
						});
					}
				}
				cursor.close();
			}
		};
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] columns = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
		};
		// The NUMBER column is matched by exact string equality, so a stored number written in
		// another format finds no row.
		String where = ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?";
		String[] whereParams = new String[] { phone };
		handler.startQuery(0, null, uri, columns, where, whereParams, null);
	}

	/**
	 * Sends MSG_15001 with empty content, source 1 and no callback, so the toast appears whatever
	 * the server replies.
	 */
	private void requestToMakeFriends(int uid) {
		JSONObject params = new JSONObject();
		try {
			params.put("to_uid", uid);
			params.put("content", "");
			params.put("source", 1);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15001, params, null);
			Toast.makeText(mContext, R.string.requested_add_friends, Toast.LENGTH_LONG).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends MSG_15002 without a callback. Status 1 shows the added toast and any other value the
	 * refused toast; this adapter only ever passes 1.
	 */
	private void responseToMakeFriends(String id, int status) {
		JSONObject params = new JSONObject();
		try {
			params.put("id", id);
			params.put("status", status);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15002, params, null);
			if (1 == status) {
				Toast.makeText(mContext, R.string.added_as_friend, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, R.string.refused_to_friends, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches a row's child views and is stored as the row view's tag, so getView skips
	 * findViewById on reuse.
	 */
	class FriendItemHolder {
		public ImageView photoView;
		public TextView nameView;
		public TextView contentView;
		public View addFriendView;
		public View agreeView;
		public TextView statusView;
	}
}
