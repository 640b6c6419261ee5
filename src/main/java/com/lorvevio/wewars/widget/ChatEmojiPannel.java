/*
 * A grid whose locked state lives in its adapter, which must be a ChatEmojiPannelAdapter.
 * setDisable does nothing while no adapter is set, but isDisable casts the adapter directly and
 * fails without one.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ChatEmojiPannel extends GridView {

	public ChatEmojiPannel(Context context) {
		super(context);
	}
	
	public ChatEmojiPannel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ChatEmojiPannel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	
	public void setDisable(boolean disable){
		if(getAdapter() != null){
			((ChatEmojiPannelAdapter)getAdapter()).setDisable(disable);
		}
	}
	
	public boolean isDisable(){
		return ((ChatEmojiPannelAdapter)getAdapter()).isDisable();
	}

}
