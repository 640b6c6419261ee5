/*
 * Feeds an eight-cell grid of room seats from room JSON, keeping a uid-per-seat array and a
 * uid-keyed profile map that getView turns into an avatar, a gender icon, an owner badge, an
 * own-seat border and top-three rank badges. The methods ending in Safely post their changes to a
 * Handler made on the thread that built the adapter, so seat state changes run on that thread's
 * looper, and each ends with notifyDataSetChanged. Empty seats show an invite image only when the
 * current user holds the owner's seat and the game has not started. A click on that image asks the
 * hosting PVMRoomActivity to open the invite screen.
 */
package com.lorvevio.wewars.pvm;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.MyBaseAdapter;
import com.lorvevio.wewars.utlis.RankHelper;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CircleImageView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PVMPlayersAdapter extends MyBaseAdapter implements OnClickListener{
	
	/**
	 * Profiles keyed by uid as a string; every lookup starts from a seat's uid in mPlayerPos, so a
	 * profile still stored after its seat is cleared is not shown.
	 */
	private HashMap<String, JSONObject> mPlayers;
	
	/**
	 * One uid per seat, 0 for an empty seat; null until the first setItemsSafely task runs, and
	 * each reader checks for that.
	 */
	private JSONArray mPlayerPos;
	
	/**
	 * Starts at 0 and changes only when a seat holding the owner uid is found, otherwise it keeps
	 * its previous value.
	 */
	private int mRoomOwerIndex = 0;
	
	/**
	 * Compared with mRoomOwerIndex to decide whether empty seats invite or wait.
	 */
	private int mMyUidIndex = 0;
	
	private Handler mHandler = new Handler();
	
	private boolean mIsStarted;
	
	/**
	 * Occupied seats only, kept apart from getCount, which is fixed at eight.
	 */
	private int mPlayerCount;
	
	public PVMPlayersAdapter(Context ctx){
		super(ctx);
	}
	
	public boolean isStarted() {
		return mIsStarted;
	}

	public void setIsStarted(boolean isStarted) {
		// Redraws only on a real change, since this flag switches empty seats between the invite
		// and waiting images.
		if(mIsStarted != isStarted){
			mIsStarted = isStarted;
			notifyDataSetChanged();
		}
	}

	/**
	 * Seat data comes from the room JSON: "pos_list" holds one uid per seat, with 0 for an empty
	 * seat, and "players" holds the profiles. Everything, the count included, is rebuilt in the
	 * posted task, so adapter state only changes on the Handler's thread.
	 */
	public void setItemsSafely(final JSONObject json){
		final int ownerUid = json.optInt("owner_uid");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlayerCount = 0;
				mPlayers = new HashMap<String, JSONObject>();
				mPlayerPos = json.optJSONArray("pos_list");
				final int length = mPlayerPos.length();
				int uid = 0;
				// Example: pos_list [5,0,9] with own uid 5 and owner 9 gives mMyUidIndex 0,
				// mRoomOwerIndex 2 and mPlayerCount 2.
				for(int i = 0; i < length; i++){
					uid = mPlayerPos.optInt(i);
					if(uid == Integer.parseInt(UserData.getUid())){
						mMyUidIndex = i;
					}
					if(uid == ownerUid){
						mRoomOwerIndex = i;
					}
					if(uid != 0){
						mPlayerCount++;
					}
				}
				JSONArray list = json.optJSONArray("players");
				JSONObject tmp = null;
				int len = list.length();
				for(int i = 0; i < len; i++){
					tmp = list.optJSONObject(i);
					mPlayers.put(tmp.optString("uid"), tmp);
				}
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * optString turns a numeric seat into text, so "9" matches a seat stored as 9; returns -1 when
	 * no seat matches or nothing is loaded.
	 */
	public int getPlyaerPositionByUID(String uid){
		if(mPlayerPos != null){
			final int length = mPlayerPos.length();
			for(int i = 0; i < length;i++){
				if(uid.equals(mPlayerPos.optString(i))){
					return i;
				}
			}
		}
		return -1;
	}
	
	public void addPalyerSafely(final int position , final JSONObject player){
		final int uid = player.optInt("uid");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if(mPlayerPos != null){
						// JSONArray.put with an index overwrites that seat and pads the array when
						// the index lies past its end.
						mPlayerPos.put(position, uid);
						mPlayers.put(player.optString("uid"), player);
						mPlayerCount += 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Profiles of occupied seats in seat order; seats [5,0,9] give the profiles of 5 and 9.
	 */
	public JSONArray getPlayersData(){
		if(mPlayerPos == null){
			return null;
		}
		JSONArray data = new JSONArray();
		final int length = mPlayerPos.length();
		for(int i = 0; i < length; i++){
			int uid = mPlayerPos.optInt(i);
			if(uid != 0){
				data.put(mPlayers.get(String.valueOf(uid)));
			}
		}
		return data;
	}
	
	public void removePlayerSafely(final int uid, final int ownerUid){
		// Checked before posting, so a call made before any data has loaded posts nothing.
		if(mPlayerPos != null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					final int length = mPlayerPos.length();
					for(int i = 0; i < length; i++){
						int tmpUid = mPlayerPos.optInt(i);
						if(tmpUid == uid){
							try {
								mPlayerPos.put(i, 0);
								mPlayerCount -= 1;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The owner seat is found again in the same pass, so a change of owner
						// moves the badge in the same redraw.
						if(tmpUid == ownerUid){
							mRoomOwerIndex = i;
						}
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public int getCount() {
		// Seats past the end of pos_list read as uid 0 through optInt and render as empty cells.
		return 8;
	}
	
	public int getPlayerCount(){
		return mPlayerCount;
	}

	@Override
	public JSONObject getItem(int position) {
		if(mPlayerPos != null){
			int uid = mPlayerPos.optInt(position);
			return (uid == 0)? null : mPlayers.get(String.valueOf(uid));
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return mPlayerPos == null? 0 : mPlayerPos.optInt(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_pvm_player, parent, false);
			holder.photo = (CircleImageView) convertView.findViewById(R.id.photo);
			holder.roomIcon = convertView.findViewById(R.id.room_iv);
			holder.genderIcon = (ImageView) convertView.findViewById(R.id.gender_iv);
			holder.rankIcon = (ImageView) convertView.findViewById(R.id.img_rank);
			// The listener is attached only when a row is inflated; reused rows keep it through
			// the holder.
			holder.photo.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject player = getItem(position);
		if(player == null){
			holder.genderIcon.setVisibility(View.GONE);
			holder.roomIcon.setVisibility(View.GONE);
			holder.rankIcon.setVisibility(View.GONE);
			holder.photo.setBorderColor(0xFFFFFFFF);
			// the photo's tag tells whether a click opens the invite screen
			if(mRoomOwerIndex == mMyUidIndex && !mIsStarted){
				holder.photo.setImageResource(R.drawable.invite_gamer);
				holder.photo.setTag(true);
			} else {
				holder.photo.setTag(false);
				holder.photo.setImageResource(R.drawable.wait_add);
			}
		} else {
			holder.photo.setTag(false);
			holder.genderIcon.setVisibility(View.VISIBLE);
			// Gender 1 loads with bigAvatarOptions, any other value with smallAvatarOptions.
			if(player.optInt("gender") == 1){
				holder.genderIcon.setImageResource(R.drawable.man);
				ImageLoader.getInstance().displayImage(
						AppUtils.buildHeadUrl(player.optString("avatar")),
						holder.photo, MediaUtils.bigAvatarOptions, mImageLoadingListener);
			} else {
				holder.genderIcon.setImageResource(R.drawable.woman);
				ImageLoader.getInstance().displayImage(
						AppUtils.buildHeadUrl(player.optString("avatar")),
						holder.photo, MediaUtils.smallAvatarOptions, mImageLoadingListener);
			}
			if(mMyUidIndex == position){
				holder.photo.setBorderColor(mContext.getResources().getColor(R.color.main_color));
			} else {
				holder.photo.setBorderColor(0xFFFFFFFF);
			}
			if(mRoomOwerIndex == position){
				holder.roomIcon.setVisibility(View.VISIBLE);
			} else {	
				holder.roomIcon.setVisibility(View.GONE);
			}
			int rank = RankHelper.getRank(player.optInt("uid"));
			// geImageResourceByRank returns 0 for ranks outside 1 to 3, and this check keeps that
			// value from being used.
			if(rank > 0 && rank <= 3){
				holder.rankIcon.setVisibility(View.VISIBLE);
				holder.rankIcon.setImageResource(geImageResourceByRank(rank));
			} else {
				holder.rankIcon.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private int geImageResourceByRank(int rank){
		if(rank == 1){
			return R.drawable.pvm_rank_1;
		} else if(rank == 2){
			return R.drawable.pvm_rank_2;
		} else if(rank == 3){
			return R.drawable.pvm_rank_3;
		}
		return 0;
	}
	
	class ViewHolder{
		public CircleImageView photo;
		public View roomIcon;
		public ImageView genderIcon;
		public ImageView rankIcon;
	}

	@Override
	public void onClick(View v) {
		// Each bind sets the tag to a Boolean, and mIsStarted is read again at click time; the
		// cast of mContext needs the adapter built with a PVMRoomActivity.
		boolean isAddPlayer = (Boolean)v.getTag();
		if(isAddPlayer && !mIsStarted){
			((PVMRoomActivity)mContext).openInviteGamerActivity();
		}
	}
}
