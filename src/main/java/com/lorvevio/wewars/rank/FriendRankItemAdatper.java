/*
 * Binds a JSON array of friend ranking rows to list items and handles the like button on each row.
 * The owning fragment supplies the rows through setItems, which does not refresh the list by
 * itself. getView reads each row with opt getters, so a missing key becomes 0 or an empty string.
 * A tap on the like button changes that row's like_flag in place, so the same JSONArray keeps the
 * liked state for later redraws, and each like that is sent clears the fragment's cache.
 */
package com.lorvevio.wewars.rank;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.friends.FriendsRankFragment;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.AnimateProgressBar;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendRankItemAdatper extends MyBaseAdapter {

	private JSONArray mItems;
	/**
	 * Shared by all instances. With default settings it formats the rank using the default
	 * locale's grouping, so 1234 may show as "1,234".
	 */
	private final static DecimalFormat mFormatter = new DecimalFormat();
	private FriendsRankFragment mFragment;

	public FriendRankItemAdatper(FriendsRankFragment fragment) {
		super(fragment.getActivity());
		mFragment = fragment;
	}

	public void setItems(JSONArray items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public JSONObject getItem(int position) {
		return mItems == null ? null : mItems.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		// Rows are recycled. A new row inflates the layout and stores a holder in its tag, while a
		// reused row takes its holder back, so every field below must be set on both paths to
		// clear values left by a previous row.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_rank, viewgroup, false);
			holder = createItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject jb = getItem(position);
		int uid = jb.optInt("uid");
		int gender = jb.optInt("gender");
		int rank = jb.optInt("rank");
		int credits = jb.optInt("credits");
		int likeflag = jb.optInt("like_flag");
		String avatar = jb.optString("avatar");
		String username = jb.optString("name");
		String creditsStr = jb.optString("credits");
		String likeCount = jb.optString("like_count");
		holder.nameText.setText(username);
		holder.creditsText.setText("积分:" + creditsStr);
		// Progress is credits divided by 300, so for example 150 credits gives 0.5.
		holder.progressBar.setProgress((float) credits / 300.0f);
		// Gender 1 loads the avatar with the big-avatar display options, and any other value uses
		// the small ones.
		if (gender == 1) {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avatar), holder.photo, MediaUtils.bigAvatarOptions, mImageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avatar), holder.photo, MediaUtils.smallAvatarOptions, mImageLoadingListener);
		}
		// Ranks below 4 show an icon and a crown instead of the number. Both branches set all
		// three views because the row may be recycled.
		if (rank < 4) {
			holder.rankText.setVisibility(View.GONE);
			holder.rankIcon.setImageResource(ResourceUtils.getRankIcon(rank));
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.crownIcon.setVisibility(View.VISIBLE);
		} else {
			holder.rankIcon.setVisibility(View.GONE);
			holder.crownIcon.setVisibility(View.GONE);
			holder.rankText.setVisibility(View.VISIBLE);
			holder.rankText.setText(mFormatter.format(rank));
		}
		// The like button is enabled when the viewer has not liked this row, or when the row is
		// the viewer's own and has no likes yet. The position tag that the click listener reads is
		// stored only in that case.
		if (likeflag == 0 || (Integer.valueOf(UserData.getUid()) == uid && likeCount.equals("0"))) {
			holder.praiseText.setTextColor(mContext.getResources().getColor(R.color.title_color5));
			holder.praiseText.setTag(position);
			holder.praiseText.setEnabled(true);
		} else {
			holder.praiseText.setTextColor(mContext.getResources().getColor(R.color.main_color));
			holder.praiseText.setEnabled(false);
		}
		// A zero count is shown as empty text, which the click listener later treats as 0.
		likeCount = likeCount.equals("0") ? "" : likeCount;
		holder.praiseText.setText(likeCount);
		// Even positions get a light grey background and odd positions get white, giving
		// alternating stripes.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.argb(255, 252, 252, 252));
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	/**
	 * Builds the holder once per inflated row and attaches its single click listener. The listener
	 * finds its row through the position tag set in getView rather than a captured position, so it
	 * stays correct after recycling.
	 */
	private ViewHolder createItem(View item) {
		ViewHolder h = new ViewHolder();
		h.rankIcon = (ImageView) item.findViewById(R.id.rank_iv);
		h.rankText = (TextView) item.findViewById(R.id.rank_tv);
		h.crownIcon = (ImageView) item.findViewById(R.id.crown_iv);
		h.photo = (ImageView) item.findViewById(R.id.photo);
		h.nameText = (TextView) item.findViewById(R.id.name_tv);
		h.creditsText = (TextView) item.findViewById(R.id.credits_tv);
		h.progressBar = (AnimateProgressBar) item.findViewById(R.id.bar);
		h.praiseText = (TextView) item.findViewById(R.id.praise_tv);
		h.praiseText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int pos = (Integer) v.getTag();
					JSONObject jb = getItem(pos);
					// The in-memory row is marked liked before the own-row check, so tapping one's
					// own row only changes the flag and sends nothing.
					jb.put("like_flag", 1);
					int uid = jb.optInt("uid");
					if (Integer.valueOf(UserData.getUid()) != uid) {
						JSONObject req = new JSONObject();
						req.put("uid", uid);
						NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15012, req, null);
						TextView tv = (TextView) v;
						String countStr = tv.getText().toString();
						// Increments the visible count locally rather than waiting for the server,
						// so "" becomes "1" and "4" becomes "5".
						if (countStr.equals("")) {
							tv.setText("1");
						} else {
							tv.setText(String.valueOf(Integer.parseInt(countStr) + 1));
						}
						tv.setTextColor(mContext.getResources().getColor(R.color.main_color));
						tv.setEnabled(false);
						mFragment.clearCache();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return h;
	}

	public class ViewHolder {
		public ImageView rankIcon;
		public TextView rankText;
		public ImageView crownIcon;
		public ImageView photo;
		public TextView nameText;
		public TextView creditsText;
		public AnimateProgressBar progressBar;
		public TextView praiseText;
	}

}
