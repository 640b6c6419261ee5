/*
 * Shows who praised the user and lets them claim the diamonds earned from it. On each onResume it
 * asks the server (MSG_15013) for the praiser list plus unclaimed and daily diamond counts, and
 * refreshDisplayView redraws the counters and list on the UI thread. The claim button sends
 * MSG_15014. On success it zeroes the unclaimed count, marks the adapter as taken, stores the
 * returned gold total and plays a coin animation from the button to the gold counter. The view
 * refreshes again when the animation ends.
 */
package com.lorvevio.wewars.friends;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.other.InfoHomeActivity;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.Task_Get_Gold_Animation;

import org.json.JSONArray;
import org.json.JSONObject;

// 点赞列表
public class PrasieActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private PrasieAdapter mAdapter;
	private TextView mGoldView;
	
	/**
	 * Holds the unclaimed diamonds from the last response. A value of 0 both stops the claim
	 * request in onClick and selects the empty background.
	 */
	private int mUmGetDiamondNumber = 0;
	private int mTotalDiamondNumber = 0;
	/**
	 * Set from the list length, not from a server count.
	 */
	private int mFriendPrasieCount = 0;
	/**
	 * Stays null until the first successful response, so refreshDisplayView leaves the adapter
	 * empty until then.
	 */
	private JSONArray mFriendList = null;
	
	private ImageView mGetBg;
	private View mGetDiamondButton;
	private TextView mDiamondUngetNumberText;
	private TextView mDianmondTotalCountText;
	private TextView mFriendPrasieCountText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_praise);
		initView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.titleview)).setText(R.string.praise_me);

		findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound("index_add.mp3");
				finish();
			}
		});
		
		findViewById(R.id.right_fl).setVisibility(View.VISIBLE);
		mGoldView = (TextView) findViewById(R.id.right_tv);
		// The width switches to wrap content so the counter sizes itself to the gold number plus
		// its token icon.
		mGoldView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		mGoldView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.token, 0, 0, 0);
		mGoldView.setCompoundDrawablePadding((int) AppUtils.dpToPx(getResources(), 3.0F));
		mGoldView.setText(String.valueOf(UserData.getGold()));
		mGoldView.setClickable(false);
		
		mAdapter = new PrasieAdapter(this);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unlike the friends list there is no header, so position maps directly to the
				// item.
				JSONObject follow_obj = mAdapter.getItem(position);
					Intent intent = new Intent(PrasieActivity.this, InfoHomeActivity.class);
					intent.putExtra("uid", follow_obj.optString("uid"));
					intent.putExtra("name", follow_obj.optString("name"));
					intent.putExtra("gender", follow_obj.optInt("gender"));
					intent.putExtra("avatar", follow_obj.optString("avatar"));
					intent.putExtra("province", "未知");
					intent.putExtra("rank", 0);
					intent.putExtra("credits", 0);
					startActivity(intent);
			}
		});
		
		mGetBg = (ImageView) findViewById(R.id.img_get_bg);
		mGetDiamondButton = findViewById(R.id.btn_get_diamond);
		mDiamondUngetNumberText = (TextView) findViewById(R.id.lbl_diamond_un_get_number);
		mFriendPrasieCountText = (TextView) findViewById(R.id.lbl_friend_praise_count);
		// Both counters start at 0 until the first server response refreshes them.
		mFriendPrasieCountText.setText(Html.fromHtml(getString(R.string.how_many_friends_praise_me , 0)));
		
		mDianmondTotalCountText = (TextView) findViewById(R.id.lbl_total_diamond_count);
		mDianmondTotalCountText.setText(Html.fromHtml(getString(R.string.how_many_diamond_can_get , 0)));
		
		mGetDiamondButton.setOnClickListener(this);
	}
	
	/**
	 * Requesting in onResume reloads counts and list each time the screen returns to the
	 * foreground, for example after a visited profile closes.
	 */
	@Override
	public void onResume(){
		super.onResume();
		getPraiseMeList();
	}

	private void getPraiseMeList() {
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15013, null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(JSONObject rsp, boolean succ) {
				if (succ) {
					mFriendList = rsp.optJSONArray("list");
					mUmGetDiamondNumber = rsp.optInt("diamond_not");
					mTotalDiamondNumber = rsp.optInt("diamond_today");
					mFriendPrasieCount = mFriendList.length();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshDisplayView();
						}
					});
				}
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		// Only mGetDiamondButton uses this listener, and with nothing to claim no request is sent.
		if (0 == mUmGetDiamondNumber) {
			return;
		}
		
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_15014, null, new NetworkMgr.ICallback() {

			@Override
			public void onCompleted(JSONObject rsp, boolean succ) {
				if (succ) {
					final int diamond = rsp.optInt("diamond");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// refreshDisplayView runs before UserData.setGold, so the gold counter
							// keeps the old total until the animation-end refresh shows the
							// returned value.
							mUmGetDiamondNumber = 0;
							mAdapter.setIsTake(true);
							refreshDisplayView();
							UserData.setGold(diamond);
							playAnimation();
						}
					});
				}
			}
		});
	}
	
	private void refreshDisplayView(){
		if (0 == mUmGetDiamondNumber) {
			mGetBg.setImageResource(R.drawable.praise_get_zero_bg);
		} else {
			mGetBg.setImageResource(R.drawable.praise_get_bg);
		}
		mGoldView.setText(String.valueOf(UserData.getGold()));
		mDiamondUngetNumberText.setText(String.valueOf(mUmGetDiamondNumber));
		mFriendPrasieCountText.setText(Html.fromHtml(getString(R.string.how_many_friends_praise_me , mFriendPrasieCount)));
		mDianmondTotalCountText.setText(Html.fromHtml(getString(R.string.how_many_diamond_can_get , mTotalDiamondNumber)));
		
		if (null != mFriendList) {
			mAdapter.setItems(mFriendList);
		}
	}
	
	private void playAnimation() {
		Rect srcRect = new Rect();
		Rect targetRect = new Rect();

		View currentView = this.mGetDiamondButton;
		currentView.getGlobalVisibleRect(srcRect);
		
		mGoldView.getGlobalVisibleRect(targetRect);

		// The start point is the claim button's center; for example, a button rect with left 100
		// and width 200 gives startX 200.
		float startX = (float) srcRect.left + ((float) srcRect.width()) * 0.5f;
		float startY = (float) srcRect.top + ((float) srcRect.height()) * 0.5f;

		// The end point lies half of the scaled 82 and 72 sizes right of and below the gold
		// counter's top-left corner.
		float endX = (float) targetRect.left
				+ AppUtils.scaleFor320Dpi(getResources(), 82.0F) / 2.0F;
		float endY = (float) targetRect.top
				+ AppUtils.scaleFor320Dpi(getResources(), 72.0F) / 2.0F;

		new Task_Get_Gold_Animation(this, startX, startY, endX,
				endY) {
			// When the animation finishes, the counters are redrawn so the gold view shows the
			// total stored by the claim.
			@Override
			public void TaskAnimationEnd() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshDisplayView();
					}
				});
			}
		};
	}
}
