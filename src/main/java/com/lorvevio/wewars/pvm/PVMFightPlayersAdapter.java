/*
 * Shows a grid of fight players and animates a right or wrong mark over a player's avatar.
 * showRightOrError starts a 0-to-1 ValueAnimator per uid, and its updates write alpha and scale
 * into a shared DrawData map. Its first call also starts a frame loop on a private looper thread.
 * Each frame tick posts a pass to the constructing thread's handler, which copies those values
 * onto the icons of the holder that getView last mapped to the uid. An animation's end or cancel
 * sets scale to -1, which tells the next pass to hide both icons and drop the entry.
 */
package com.lorvevio.wewars.pvm;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.JSONArrayAdapter;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PVMFightPlayersAdapter extends JSONArrayAdapter implements Runnable {

	/**
	 * Frame period in milliseconds; integer division gives 16, about 60 ticks a second.
	 */
	private final int FRAME = 1000 / 60;
	/**
	 * Guards mStartDraw and mValueAnimators while showRightOrError runs.
	 */
	private Object mLockObj = new Object();

	private GridView mGridView;
	private boolean mStartDraw = false;
	/**
	 * Keyed by uid; a concurrent map, so the UI pass can enumerate it while animator updates add
	 * entries.
	 */
	private ConcurrentHashMap<String, DrawData> mDrawDatas;
	private HashMap<String, ItemHolder> mViewMap;
	private Handler mDrawMapHandler;
	private Handler mHandler;
	/**
	 * Scratch list of uids to drop, filled during the enumeration and applied after it.
	 */
	private List<String> mDels;

	/**
	 * Holds at most one animator per uid; a newer call for the same uid cancels the older one.
	 */
	private HashMap<String, ValueAnimator> mValueAnimators;

	class ItemHolder {
		public CircleImageView avatar;
		public View rightIcon;
		public View wrongIcon;
	}

	class DrawData {
		/**
		 * alpha and scale hold the current animated value; a scale of -1 marks a finished or
		 * cancelled animation.
		 */
		float alpha;
		float scale;
		String uid;
		ItemHolder holder;
		boolean isRight;
	}

	public PVMFightPlayersAdapter(Context context, GridView view) {
		super(context);
		mGridView = view;
		mDrawDatas = new ConcurrentHashMap<String, DrawData>();
		mValueAnimators = new HashMap<String, ValueAnimator>();
		mViewMap = new HashMap<String, PVMFightPlayersAdapter.ItemHolder>();
		mDels = new ArrayList<String>();
		// The thread's own Looper backs mDrawMapHandler, so frame ticks run off the constructing
		// thread; mDrawMapHandler stays null until this thread reaches that line.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				mDrawMapHandler = new Handler();
				Looper.loop();
			}
		}, "PVMFightPlayersAdapter").start();
		// Bound to the constructing thread's looper; every view change from the frame loop is
		// posted here.
		mHandler = new Handler();
	}

	public void destroy() {
		// Quitting the frame thread's looper ends the repeating tick.
		mDrawMapHandler.getLooper().quit();
	}

	public void showRightOrError(final String uid, final boolean isRight) {
		synchronized (mLockObj) {
			// The tick loop starts once and then reposts itself, so later calls only add
			// animators.
			if (!mStartDraw) {
				mDrawMapHandler.postDelayed(this, FRAME);
				mStartDraw = true;
			}
			// Cancelling fires onAnimationCancel, which sets the old entry's scale to -1 until the
			// new animator's first update overwrites it.
			if (mValueAnimators.containsKey(uid)) {
				mValueAnimators.get(uid).cancel();
				mValueAnimators.remove(uid);
			}
			ValueAnimator va = ValueAnimator.ofFloat(0, 1);
			mValueAnimators.put(uid, va);
			// The overshoot carries the value briefly past 1 before it settles, so the icon pops
			// in.
			va.setInterpolator(new OvershootInterpolator());
			va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					DrawData drawData = null;
					// The entry is created lazily on the first update and captures whatever holder
					// getView has mapped to the uid at that moment.
					if (mDrawDatas.containsKey(uid)) {
						drawData = mDrawDatas.get(uid);
					} else {
						drawData = new DrawData();
						drawData.uid = uid;
						drawData.holder = mViewMap.get(uid);
						mDrawDatas.put(uid, drawData);
					}
					drawData.isRight = isRight;
					drawData.alpha = value;
					drawData.scale = value;
				}
			});
			va.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					DrawData drawData = mDrawDatas.get(uid);
					// A 0-to-1 animation never produces -1, so the value can serve as the removal
					// marker read by the UI pass.
					drawData.scale = -1;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					DrawData drawData = mDrawDatas.get(uid);
					drawData.scale = -1;
				}
			});
			va.start();
		}
	}

	/**
	 * Also records each uid's holder in mViewMap so animations can reach that player's icons. A
	 * recycled holder is unmapped from its earlier uid before it is mapped to the new one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = mInflater.inflate(R.layout.item_pvm_fight_player,
					parent, false);
			holder.avatar = (CircleImageView) convertView
					.findViewById(R.id.photo);
			holder.rightIcon = convertView.findViewById(R.id.right_iv);
			holder.rightIcon.setDrawingCacheEnabled(false);
			holder.wrongIcon = convertView.findViewById(R.id.wrong_iv);
			holder.wrongIcon.setDrawingCacheEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		JSONObject data = getItem(position);
		// Gender 1 uses bigAvatarOptions; any other value uses smallAvatarOptions.
		if (1 == data.optInt("gender")) {
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(data.optString("avatar")),
					holder.avatar, MediaUtils.bigAvatarOptions,
					mImageLoadingListener);
		} else {
			ImageLoader.getInstance().displayImage(
					AppUtils.buildHeadUrl(data.optString("avatar")),
					holder.avatar, MediaUtils.smallAvatarOptions,
					mImageLoadingListener);
		}
		String uid = data.optString("uid");
		// The current user's avatar gets the main_color border; every other player gets
		// main_color2.
		if (UserData.getUid().equals(uid)) {
			holder.avatar.setBorderColor(mContext.getResources().getColor(
					R.color.main_color));
		} else {
			holder.avatar.setBorderColor(mContext.getResources().getColor(
					R.color.main_color2));
		}
		mViewMap.values().remove(holder);
		mViewMap.put(uid, holder);
		return convertView;
	}

	@Override
	public void run() {
		// Reposting before drawing keeps the 16 ms cadence no matter how long the draw takes.
		mDrawMapHandler.postDelayed(this, FRAME);
		onDrawRightOrWrong();
	}

	private void onDrawRightOrWrong() {
		// With no entries nothing is posted, so an idle tick costs only this check.
		if (!mDrawDatas.isEmpty()) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDels.clear();
					Enumeration<DrawData> elements = mDrawDatas.elements();
					while (elements.hasMoreElements()) {
						DrawData drawData = elements.nextElement();
						// Entries with no mapped holder are skipped.
						if (drawData != null && drawData.holder != null) {
							if (drawData.scale == -1) {
								drawData.holder.rightIcon
										.setVisibility(View.GONE);
								drawData.holder.wrongIcon
										.setVisibility(View.GONE);
								mDels.add(drawData.uid);
								continue;
							}
							// Only one of the two icons is visible at a time; the other is forced
							// to GONE.
							if (drawData.isRight) {
								drawData.holder.rightIcon
										.setAlpha(drawData.alpha);
								drawData.holder.rightIcon
										.setScaleX(drawData.scale);
								drawData.holder.rightIcon
										.setScaleY(drawData.scale);
								drawData.holder.rightIcon
										.setVisibility(View.VISIBLE);
								drawData.holder.wrongIcon
										.setVisibility(View.GONE);
							} else {
								drawData.holder.wrongIcon
										.setAlpha(drawData.alpha);
								drawData.holder.wrongIcon
										.setScaleX(drawData.scale);
								drawData.holder.wrongIcon
										.setScaleY(drawData.scale);
								drawData.holder.rightIcon
										.setVisibility(View.GONE);
								drawData.holder.wrongIcon
										.setVisibility(View.VISIBLE);
							}
						}
					}
					// Redraws the grid so the changed icon properties appear on screen.
					mGridView.invalidateViews();
					// Entries are removed only after the enumeration ends. An entry dropped here
					// is created again if a new animation for that uid sends another update.
					int size = mDels.size();
					for(int i=0;i<size;i++) {
						mDrawDatas.remove(mDels.get(i));
					}
				}
			});
		}
	}
}
