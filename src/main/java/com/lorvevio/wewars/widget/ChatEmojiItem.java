/*
 * A speech bubble that shows either a quick-chat emoji, with icon, text and colors looked up by
 * id, or free text without the icon. setSkinStyle picks whether the bubble sits above or below an
 * anchor and flips its background and padding to match, and setItemPosition then places it around
 * an anchor rectangle. Items come from and go back to a static pool through fromPool and recycle.
 * Each recycle raises a counter, so primaryKey differs between uses of the same object.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.ResourceUtils;

import java.util.ArrayList;

class ChatEmojiItem extends RelativeLayout {
	public enum ITEM_STYLE {
		STYLE_UP,
		STYLE_DOWN,
	}
	
	public ChatEmojiItem(Context context) {
		super(context);
		constructor();
	}
	
	public ChatEmojiItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		constructor();
	}
	
	public ChatEmojiItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		constructor();
	}
	
	private void constructor() {
		// A new item starts at id 100, so setEmojiId(100) on it counts as unchanged and loads no
		// content.
		this.mEmojiId = 100;
		this.mIsCustomType = false;
		this.mResetCount = 0;
		// Inflated without attaching and then added once, so the layout is the item's only child.
		this.mContentView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_emoji_show_layer, this, false);	
		this.mChatText = (TextView)this.mContentView.findViewById(R.id.lbl_chat_content);
		this.mChatBg = (TextView)this.mContentView.findViewById(R.id.lbl_chat_bg);
		this.mDecorateImage = (ImageView)this.mContentView.findViewById(R.id.img_decorate);
		addView(this.mContentView);
	}

	public boolean isCustomType(){
		return this.mIsCustomType;
	}
	private TextView mChatBg;
	private TextView mChatText;
	private ImageView mDecorateImage;
	private View mContentView;
	private ITEM_STYLE mStyle;
	private int mEmojiId;
	private boolean mIsCustomType;
	private int mResetCount;
	
	public void setSkinStyle(ITEM_STYLE value){
		if (this.mStyle != value) {
			this.mStyle = value;
			refreshStyle();
		}
	}

	public void setChatContent(String string) {
		if(!mIsCustomType){
			// Id -1 makes the next setEmojiId with any other id reload content; the icon is hidden
			// only on the switch from emoji to text.
			mEmojiId = -1;
			mDecorateImage.setVisibility(View.GONE);
		}
		mIsCustomType = true;
		mChatText.setText(string);
		
		}
	
	public void setEmojiId(int value) {
		if(this.mEmojiId != value) {
			this.mEmojiId = value;
			refreshContent();
			// Coming back from text, the icon is shown again.
			if(mIsCustomType){
				mDecorateImage.setVisibility(View.VISIBLE);
			}
			mIsCustomType = false;
		}
	}
	
	public void setItemPosition(Rect anchorRect) {
		float xValue = 0;
		float yValue = 0;
		// Measured with no limits to get the natural size before layout has run. mStyle must
		// already be set by setSkinStyle, since switching on a null enum throws.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		float width = getMeasuredWidth();
		float height = getMeasuredHeight();
		switch(this.mStyle){
		case STYLE_DOWN:
			// Centered on the anchor horizontally: anchor left 100, anchor width 80 and item width
			// 120 give x = 80. The bubble overlaps the anchor by 20 dp, at its bottom edge for
			// STYLE_DOWN or its top edge for STYLE_UP.
			xValue = anchorRect.left + (anchorRect.width() - width) / 2;
			yValue = anchorRect.bottom - AppUtils.dpToPx(getResources(), 20);
			break;
		case STYLE_UP:
			xValue = anchorRect.left + (anchorRect.width() - width) / 2;
			yValue = anchorRect.top - height + AppUtils.dpToPx(getResources(), 20);
			break;
		}

		this.setX(xValue);
		this.setY(yValue);
	}
	
	public void attachToStage(ViewGroup parent) {
		parent.addView(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
 	public void recycle() {
 		removeFromParent();
		// Raising the counter changes primaryKey for the next use. cachePool must already exist,
		// and fromPool creates it on its first call.
		mResetCount++;
		cachePool.add(this);
	}
 	
	public void removeFromParent()
	{
		ViewGroup parent = (ViewGroup)this.getParent();
		if (parent != null)
		{
			parent.removeView(this);
		}
	}	
	
	public int primaryKey() {
		// A hash of 1000 gives key 1000 on first use and 1002 after two recycles.
		return hashCode() + mResetCount;
	}
	
	private void refreshContent() {
		int iconId = ResourceUtils.getDecorateIcon(mEmojiId);
		int descId = ResourceUtils.getChatEmojiContent(mEmojiId);
		
		mDecorateImage.setImageResource(iconId);
		mChatText.setText(descId);
		
		int textColor = ResourceUtils.getQuickChatTextColor(mEmojiId);
		mChatText.setTextColor(getResources().getColor(textColor));
		int bgColor = ResourceUtils.getQuickChatBgColor(mEmojiId);
		// SRC_IN tints the background drawable with the color while keeping the alpha of its
		// shape.
		mChatBg.getBackground().setColorFilter(getResources().getColor(bgColor),PorterDuff.Mode.SRC_IN);
	}
	
	private void refreshStyle() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mDecorateImage.getLayoutParams();
		int paddingH;
		int paddingT;
		int paddingB;
		switch(this.mStyle) {
		case STYLE_UP:
			mChatBg.setScaleY(1);
			paddingH = (int)AppUtils.dpToPx(getResources(),10);
			paddingT = (int)AppUtils.dpToPx(getResources(),11);
			paddingB = (int)AppUtils.dpToPx(getResources(),20);
			mChatText.setPadding(paddingH, paddingT, paddingH, paddingB);
			params.topMargin = 0;
			// The layout params are changed in place, so requestLayout is needed for the new
			// margin to take effect.
			mDecorateImage.requestLayout();
			
			break;
		case STYLE_DOWN:
			// Flipping the background vertically turns the bubble's tail up. Top and bottom
			// padding swap so the text keeps clear of the tail, and the icon moves down 36 dp.
			mChatBg.setScaleY(-1);
			paddingH = (int)AppUtils.dpToPx(getResources(),10);
			paddingT = (int)AppUtils.dpToPx(getResources(),20);
			paddingB = (int)AppUtils.dpToPx(getResources(),11);
			mChatText.setPadding(paddingH, paddingT, paddingH, paddingB);
			params.topMargin = (int)AppUtils.dpToPx(getResources(),36);
			mDecorateImage.requestLayout();
			break;
		}
	}
	
	private static ArrayList<ChatEmojiItem> cachePool;
	/**
	 * The pool is last-in, first-out. Reused items keep their previous style and content, so
	 * callers must set both. Only new items get WRAP_CONTENT params. Items are made with the
	 * application's context, so the static pool keeps no screen alive.
	 */
	public static ChatEmojiItem fromPool(Context context) {
		if(cachePool == null) {
			cachePool = new ArrayList<ChatEmojiItem>();
		}
		int cacheCount = cachePool.size();
		ChatEmojiItem result = null;
		if(cacheCount > 0) {
			result = cachePool.remove(cacheCount - 1);
		} else {
			result = new ChatEmojiItem(context.getApplicationContext());
			result.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return result;
	}
}
