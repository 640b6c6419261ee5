/*
 * Binds each JSON record in the adapter's list to a recycled row showing an avatar, a name and a
 * relative time. getView caches child views in a holder on the row's tag, picks one of two avatar
 * display option sets from the record's gender, and shows a marker drawable beside the time when
 * the record's like_status is 2 or the adapter-wide mIsTake flag is set. setIsTake changes that
 * flag and redraws the rows.
 */
package com.lorvevio.wewars.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.TimeUtils;

import org.json.JSONObject;

public class PrasieAdapter extends JSONArrayAdapter{
	
	/**
	 * Adapter-wide switch: while true, every row shows the marker drawable whatever its own
	 * like_status is.
	 */
	private boolean mIsTake = false;
	
	public PrasieAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PraiseViewHolder holder = null;
		// A new row inflates the layout and keeps its child views in a holder on the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new PraiseViewHolder();
			convertView = mInflater.inflate(R.layout.item_praise, parent, false);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.photo);
			holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			convertView.setTag(holder);
		} else {
			holder = (PraiseViewHolder) convertView.getTag();
		}
		
		JSONObject jsonProduct = getItem(position);
		// gender 1 uses bigAvatarOptions; any other value, including a missing key (optInt gives
		// 0), uses smallAvatarOptions, with the same URL built from "avatar".
		if (jsonProduct.optInt("gender") == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(jsonProduct.optString("avatar")), holder.avatarView,
				MediaUtils.bigAvatarOptions, mImageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(jsonProduct.optString("avatar")), holder.avatarView,
				MediaUtils.smallAvatarOptions, mImageLoadingListener);
		}

		holder.nameView.setText(jsonProduct.optString("name"));
		
		// The else branch clears the drawable because a recycled row may still carry the marker
		// from the position it showed before.
		if (2 == jsonProduct.optInt("like_status") || mIsTake) {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.praise_get, 0, 0, 0);
		} else {
			holder.timeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		
		// A missing like_time reads as 0 and is still passed to describeTimeAgo.
		holder.timeView.setText(TimeUtils.describeTimeAgo(mContext, jsonProduct.optInt("like_time")));
		
		return convertView;
	}

	class PraiseViewHolder {
		public ImageView avatarView;
		public TextView nameView;
		public TextView timeView;
	}

	public boolean isIsTake() {
		return mIsTake;
	}

	/**
	 * notifyDataSetChanged makes visible rows rebind, so the new flag shows at once.
	 */
	public void setIsTake(boolean isTake) {
		mIsTake = isTake;
		notifyDataSetChanged();
	}
}
