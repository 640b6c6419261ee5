/*
 * Turns each JSON object of the inviter list into a row that shows an avatar and a user name. It
 * uses the view-holder pattern: a row is inflated once, its two views are cached in its tag, and
 * recycled rows reuse them.
 */
package com.lorvevio.wewars.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;

import org.json.JSONObject;

public class InviteFriendsAdapter extends JSONArrayAdapter{
	public InviteFriendsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists, so a new row is inflated; otherwise the
		// cached holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_invite_friend, parent, false);
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject item = getItem(position);
		// Only gender 1 uses bigAvatarOptions; any other value uses smallAvatarOptions, and so
		// does a missing gender, since optInt returns 0 then.
		if (1 == item.optInt("gender"))
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(item.optString("avatar")),
					holder.photoView, MediaUtils.bigAvatarOptions);
		else
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(item.optString("avatar")),
					holder.photoView, MediaUtils.smallAvatarOptions);
		
		holder.nameView.setText(item.optString("username"));
		
		return convertView;
	}

	class ViewHolder {
		public ImageView photoView;
		public TextView nameView;
	}
}
