/*
 * Renders each room of the lobby list from its JSON object: room number, league icon, owner name,
 * slogan, player count or started state, and the owner's avatar, gender badge and age. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag, so findViewById runs only
 * when a row is first inflated. Items, the inflater and the context come from JSONArrayAdapter
 * through getItem, mInflater and mContext.
 */
package com.lorvevio.wewars.pvm;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ResourceUtils;
import com.lorvevio.wewars.utlis.TimeUtils;

import org.json.JSONObject;

public class PVMRoomLobbyAdapter extends JSONArrayAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views cached; otherwise the cached holder is reused.
		if ( null == convertView ) {
			convertView = mInflater.inflate(R.layout.item_pvm_room_lobby, parent, false);
			holder = createItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		JSONObject roomInfo = getItem(position);
		// optString gives "" and optInt gives 0 for missing keys, so absent fields show as empty
		// text or zero instead of failing.
		String slogan = roomInfo.optString("description");
		String creatorName = roomInfo.optString("owner_name");
		String avatarString = roomInfo.optString("owner_avatar");
		String birthday = roomInfo.optString("owner_birthday");
		int roomid = roomInfo.optInt("roomid");
		int peopleCount = roomInfo.optInt("count");
		int leagueId = roomInfo.optInt("leagueid");
		// An is_pk value of 1 replaces the player count below with the already-started text.
		boolean isBegin = 1 == roomInfo.optInt("is_pk");
		boolean isMale = 1 == roomInfo.optInt("owner_gender");

		holder.roomNumberText.setText(mContext.getString(R.string.item_pvm_room_lobby_room_number, roomid));
		holder.gradeLevelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceUtils.getLevelIcon(true, leagueId), 0);
		holder.creatorNameText.setText(creatorName);
		holder.sloganText.setText(slogan);

		String peopleCountString = "";
		int peopleCountColor = 0;
		float textSize = 0;
		// Started rooms show fixed text in main_color at size_24_px. Open rooms show the count at
		// size_36_px, in main_color when it is 0 and in title_color5 otherwise.
		if ( isBegin ) {
			peopleCountString = mContext.getString(R.string.item_pvm_room_lobby_room_already_start);
			peopleCountColor = mContext.getResources().getColor(R.color.main_color);
			textSize = mContext.getResources().getDimensionPixelSize(R.dimen.size_24_px);
		} else {
			peopleCountString = mContext.getString(R.string.item_pvm_room_lobby_room_people_number, peopleCount);
			peopleCountColor = (0 == peopleCount ? mContext.getResources().getColor(R.color.main_color): mContext.getResources().getColor(R.color.title_color5));
			textSize = mContext.getResources().getDimensionPixelSize(R.dimen.size_36_px);
		}
		holder.peopleNumberText.setText(peopleCountString);
		holder.peopleNumberText.setTextColor(peopleCountColor);
		// getDimensionPixelSize already returns pixels, so the size is applied in PX and is not
		// scaled a second time.
		holder.peopleNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// owner_gender 1 picks the blue badge, man icon and bigAvatarOptions; any other value
		// picks the pink badge, woman icon and smallAvatarOptions.
		if ( isMale ) {
			holder.ageText.setBackgroundResource(R.drawable.shape_blue_background);
			holder.ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_man, 0, 0, 0);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avatarString),holder.avatarImage, MediaUtils.bigAvatarOptions);
		} else {
			holder.ageText.setBackgroundResource(R.drawable.shape_pink_background);
			holder.ageText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_woman, 0, 0, 0);
			ImageLoader.getInstance().displayImage(AppUtils.buildHeadUrl(avatarString),holder.avatarImage, MediaUtils.smallAvatarOptions);
		}

		// A missing or empty owner_birthday shows age 0 without calling TimeUtils.yearsSince.
		if ( birthday.equals("") ) {
			holder.ageText.setText("0");
		} else {
			holder.ageText.setText(String.valueOf(TimeUtils.yearsSince(birthday)));
		}
		return convertView;
	}

	private ViewHolder createItem(View v) {
		ViewHolder holder = new ViewHolder();
		holder.avatarImage = (ImageView) v.findViewById(R.id.img_avatar);
		holder.ageText = (TextView) v.findViewById(R.id.lbl_age);
		holder.creatorNameText = (TextView) v.findViewById(R.id.lbl_creater_name);
		holder.gradeLevelText = (TextView) v.findViewById(R.id.lbl_gradeLevel);
		holder.roomNumberText = (TextView) v.findViewById(R.id.lbl_room_number);
		holder.peopleNumberText = (TextView) v.findViewById(R.id.lbl_room_people_number);
		holder.sloganText = (TextView) v.findViewById(R.id.lbl_room_slogan);
		return holder;
	}

	public PVMRoomLobbyAdapter(Context context) {
		super(context);
	}


	/**
	 * Cached child views of one row, filled once per inflated row by createItem.
	 */
	class ViewHolder {
		public TextView roomNumberText;
		public TextView gradeLevelText;
		public TextView creatorNameText;
		public TextView ageText;
		public TextView sloganText;
		public TextView peopleNumberText;
		public ImageView avatarImage;
	}
}
