/*
 * Shows a full-screen, focusable popup over the activity's content view that plays the
 * stamina_flash_buy frame animation as an image background, plays a sound, and closes itself when
 * the animation ends. The constructor inflates the layout and wires the animation; a show overload
 * then displays the popup, starts the animation and plays the sound. The FrameAnimation's
 * onAnimationFinished override stops it and posts the dismiss to a Handler instead of dismissing
 * inside the callback.
 */
package com.lorvevio.wewars.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.MainTabActivity;

public class StaminaPopupWindow extends PopupWindow {

	private FrameAnimation frameAnim;
	/**
	 * Lets the anonymous callbacks reach the popup, because inside them this refers to the
	 * callback object, not the window.
	 */
	private StaminaPopupWindow mStaminaPopupWindow = this;

	public StaminaPopupWindow(Activity context) {
		this(context, null);
	}
	
	@SuppressWarnings("deprecation")
	public StaminaPopupWindow(Activity context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.stamina_flash, null);
		ImageView iv = (ImageView) contentView.findViewById(R.id.stamina_flash_iv);
		frameAnim = new FrameAnimation((AnimationDrawable)context.getResources().getDrawable(R.drawable.stamina_flash_buy)) {
			
			@Override
			public void onAnimationFinished() {
				this.stop();
				// new Handler() binds to the current thread's looper, so the dismiss runs as a
				// later message, after the finish callback has returned.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						mStaminaPopupWindow.dismiss();
					}
				});
			}
		};
		iv.setBackgroundDrawable(frameAnim);
		// 设置PopupWindow的View
		setContentView(contentView);
		// 设置PopupWindow弹出窗体的宽
		setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体的高
		setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow弹出窗体可点击
		setFocusable(true);
		// 设置PopupWindow弹出窗体动画效果 style是样式
		setAnimationStyle(R.style.popup_win_animation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x3C000000);
		// 设置PopupWindow弹出窗体的背景
		setBackgroundDrawable(dw);
		// 设置PopupWindow弹出窗体可触摸
		setOutsideTouchable(true);
	}
	
	//展示
	public void show(BaseActivity context){
		// Anchors on the activity's android.R.id.content view, so the activity's window must
		// already be attached when this is called.
		this.showAtLocation((View) context.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		frameAnim.start();
		context.playSound("stamina_flash.mp3");
	}
	
	//展示
	public void show(MainTabActivity context){
		this.showAtLocation((View) context.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
		frameAnim.start();
		context.playSound("index_heart.mp3");
	}

}
