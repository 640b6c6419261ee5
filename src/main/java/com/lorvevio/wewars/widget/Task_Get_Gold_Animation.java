/*
 * Runs a three-stage reward animation in a full-screen popup: a frame animation centered on (x,
 * y), then a sprite flying from (x, y) to (endx, endy) that leaves fading copies behind it, then a
 * frame animation centered on (endx, endy). The constructor shows the popup at once and starts the
 * first stage; each stage starts the next from its own completion callback, and all of them share
 * the inflated view and the four coordinates. Once the last stage finishes, the popup is dismissed
 * and the subclass's TaskAnimationEnd is called.
 */
package com.lorvevio.wewars.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;

public abstract class Task_Get_Gold_Animation extends PopupWindow {
	private int tempNum=0;
	/**
	 * Start and end points are the centers of the animated images; each stage subtracts half an
	 * image's size before calling setX and setY.
	 */
	private float x,y,endx,endy;
	private Activity mian_Activity;
	private LayoutInflater inflater;
	private View mian_View;
	private AbsoluteLayout mian_aLayout;
	private FrameAnimation mAnimation_begin,mAnimation_end;
    /**
     * Self-reference for the anonymous callbacks, where this means the callback object.
     */
    private Task_Get_Gold_Animation mAnimation;
	public Task_Get_Gold_Animation(Activity activity,float x,float y,float endx,float endy)
	{
		this(activity, null,x,y,endx,endy);
	}
	public Task_Get_Gold_Animation(Activity activity, AttributeSet attrs,
			float x,float y,float endx,float endy) {
		super(activity, attrs);
		this.x=x;
		this.y=y;
		this.endx=endx;
		this.endy=endy;
		mAnimation=this;
		mian_Activity=activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mian_View = inflater.inflate(R.layout.task_animation, null);
		mian_aLayout=(AbsoluteLayout)mian_View.findViewById(R.id.task_animation_layout);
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
		// 设置PopupWindow弹出窗体的布局View
		setContentView(mian_View);
		// Shown during construction, so creating an instance displays it; the activity's content
		// view must already be attached.
		showAtLocation((View) activity.findViewById(android.R.id.content),Gravity.CENTER, 0, 0);
		bind_Begin_Animation();
	}


	private ImageView begin_ImageView;
	private ImageView mid_ImageView;
	private ImageView end_ImgaImageView;
	private void bind_Begin_Animation()
	{
		begin_ImageView=(ImageView)mian_View.findViewById(R.id.task_animation_begin_iv);
		// The begin image is placed so its center lands on (x, y): with a scaled width of 140 and
		// x = 300, setX gets 160. The same half-width is used for y, which treats the image as
		// square.
		float width=AppUtils.scaleFor320Dpi(mian_Activity.getResources(), 140);
		float dwidth=width/2.0f;
		float begin_x=x-dwidth;
		float begin_y=y-dwidth;
		begin_ImageView.setX(begin_x);
		begin_ImageView.setY(begin_y);
		begin_ImageView.setVisibility(View.VISIBLE);
		mAnimation_begin=new FrameAnimation((AnimationDrawable)mian_Activity.getResources().getDrawable(R.drawable.task_animation_begin)){

			@Override
			public void onAnimationFinished() {
				begin_ImageView.setVisibility(View.INVISIBLE);
				// Stops the first stage and hands over to the flight, so the stages never overlap.
				stop();
				bind_Animation();
			}};
		begin_ImageView.setBackgroundDrawable(mAnimation_begin);
		mAnimation_begin.start();
	}
	private void bind_Animation()
	{
		mid_ImageView=(ImageView)mian_View.findViewById(R.id.task_animation_image_iv);
		// The sprite is 57 by 50 before scaling; halving each side centers it on the start point
		// and later on the end point.
		float width=AppUtils.scaleFor320Dpi(mian_Activity.getResources(), 57);
		float height=AppUtils.scaleFor320Dpi(mian_Activity.getResources(), 50);
		float dwidth=width/2.0f;
		float dheight=height/2.0f;
		float begin_x=x-dwidth;
		float begin_y=y-dheight;
		mid_ImageView.setX(begin_x);
		mid_ImageView.setY(begin_y);
		mid_ImageView.setVisibility(View.VISIBLE);
		// Starting from the current translation keeps the sprite from jumping; the targets are
		// translations, so it ends at endx-dwidth and endy-dheight from its layout position.
		final float x=mid_ImageView.getTranslationX();
		final float y=mid_ImageView.getTranslationY();

		// Despite the names, animatorY drives translationX and animatorX drives translationY; only
		// the horizontal one carries the trail listener.
		ObjectAnimator animatorY=ObjectAnimator.ofFloat(mid_ImageView, "translationX", x, endx-dwidth);
		ObjectAnimator animatorX=ObjectAnimator.ofFloat(mid_ImageView, "translationY", y, endy-dheight);
		// On every animation frame a new copy of the sprite is added at the sprite's current
		// position and faded out over 100 ms, which draws the trail.
		animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				  // 在当前位置留下一个渐隐的拖尾图片
				  ImageView t_iv=new ImageView(mian_Activity);
				 
				  t_iv.setImageResource(R.drawable.task_animation_image);
				  t_iv.setId(110);
				  t_iv.setX(mid_ImageView.getX());
				  t_iv.setY(mid_ImageView.getY());
				 
				  mian_aLayout.addView(t_iv);
			 
				  ObjectAnimator animatortemp=ObjectAnimator.ofFloat(t_iv, "alpha", 1.0f,0.0f);
				  animatortemp.setDuration(100);
				  animatortemp.start();
			}
		});
		AnimatorSet set=new AnimatorSet();
		set.play(animatorY).with(animatorX);
		// Both axes run together for 600 ms with acceleration, so the sprite speeds up as it nears
		// the target.
		set.setInterpolator(new AccelerateInterpolator());
		set.setDuration(600);
	    set.addListener(new Animator.AnimatorListener() {
			public void onUnusedAnimationEvent(Animator animation) {
				
			}
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			// Android also calls onAnimationEnd after a cancel, so a cancelled flight still moves
			// on to the last stage.
			@Override
			public void onAnimationEnd(Animator animation) {
				mid_ImageView.setVisibility(View.INVISIBLE);
				bind_end_Animation();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	    set.start();
	}
	private void bind_end_Animation()
	{
		end_ImgaImageView=(ImageView)mian_View.findViewById(R.id.task_animation_end_iv);
		float width=AppUtils.scaleFor320Dpi(mian_Activity.getResources(), 140);
		float dwidth=width/2.0f;
		// The end image is centered on (endx, endy) the same way the begin image was centered on
		// (x, y).
		float begin_x=endx-dwidth;
		float begin_y=endy-dwidth;
		end_ImgaImageView.setX(begin_x);
		end_ImgaImageView.setY(begin_y);
		end_ImgaImageView.setVisibility(View.VISIBLE);
		mAnimation_end=new FrameAnimation((AnimationDrawable)mian_Activity.getResources().getDrawable(R.drawable.task_animation_end)){

			@Override
			public void onAnimationFinished() {
				this.stop();
				// The dismiss and the subclass hook are posted to run after the finish callback
				// returns, and the popup is closed before TaskAnimationEnd runs.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						mAnimation.dismiss();
						TaskAnimationEnd();
					}
				});
			}};
		end_ImgaImageView.setBackgroundDrawable(mAnimation_end);
		mAnimation_end.start();
	}
	/**
	 * Hook for subclasses, called after the last stage finishes and the popup has been dismissed.
	 */
	public abstract void TaskAnimationEnd();

}
