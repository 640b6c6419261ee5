/*
 * Shows an animated scene by inflating a layout into this LinearLayout and running several
 * animations on its image views: frame animations for two balloons and a lighthouse, a looping
 * rainbow, three spinning windmills and a bobbing boat. The constructor inflates the layout, looks
 * up the views, builds the animations and then starts them. stopMovie halts everything and runs
 * automatically when the view is detached. The inner RepeatingFrameDrawable plays its frames once,
 * calls onCycleEnd when they have all shown, and can be restarted after a delay through a Handler
 * it creates on first use.
 */
package com.lorvevio.wewars.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvevio.wewars.R;

public class EarthAnimationView extends LinearLayout {

	private ImageView mBalloonLeft;
	private ImageView mBalloonRight;
	private ImageView mLightHouse;
	private ImageView mWindmill1;
	private ImageView mWindmill2;
	private ImageView mWindmill3;
	private ImageView mBoat;
	private ImageView mRainbow;
	private View mContentView = null;
	private AnimationDrawable mBalloonAnimationLeft;
	private AnimationDrawable mBalloonAnimationRight;
	private AnimationDrawable mLightHouseAnimation;
	RepeatingFrameDrawable mRainbowAnimation;
	/**
	 * One RotateAnimation instance is shared by all three windmills, so they turn in step and are
	 * started or cancelled together.
	 */
	private RotateAnimation mWindmillAnimation;
	private TranslateAnimation mBoatAnimation;

	public EarthAnimationView(Context context) {
		this(context, null);
	}

	public EarthAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
		initialization();
	}

	private void setCustomAttributes(AttributeSet attrs) {
	}

	private void initialization() {
		Context context = getContext();
		if (context != null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			mContentView = mInflater.inflate(R.layout.view_earth_animation,
					null);
			addView(mContentView);

			mBalloonLeft = (ImageView) mContentView
					.findViewById(R.id.ballon_animation_image_left);

			mBalloonRight = (ImageView) mContentView
					.findViewById(R.id.ballon_animation_image_right);
			mRainbow = (ImageView) mContentView
					.findViewById(R.id.rainbow_animation_image);

			mWindmill1 = (ImageView) mContentView
					.findViewById(R.id.windmill_rotate_1);
			mWindmill2 = (ImageView) mContentView
					.findViewById(R.id.windmill_rotate_2);
			mWindmill3 = (ImageView) mContentView
					.findViewById(R.id.windmill_rotate_3);
			mLightHouse = (ImageView) mContentView
					.findViewById(R.id.lighthouse_animation_image);

			mBoat = (ImageView) mContentView
					.findViewById(R.id.boat_move);

			// initAnimations reads the drawables from the views found above, so it must run after
			// these lookups, and startMovie needs the objects it creates.
			initAnimations();

			startMovie();
		}

	}

	@SuppressLint("NewApi")
	private void initAnimations() {
		// These casts only work if the layout gives the balloon and lighthouse ImageViews
		// frame-animation sources.
		mBalloonAnimationLeft = (AnimationDrawable) mBalloonLeft.getDrawable();
		mBalloonAnimationRight = (AnimationDrawable) mBalloonRight
				.getDrawable();
		mLightHouseAnimation = (AnimationDrawable) mLightHouse.getDrawable();
		// The rainbow's frames are copied into a RepeatingFrameDrawable, which plays them once and
		// then pauses. Stop comes before startDelayed because stop removes any pending start task,
		// and it would cancel the restart just posted.
		mRainbowAnimation = new RepeatingFrameDrawable(
				(AnimationDrawable) getResources().getDrawable(
						R.drawable.frame_animation_rainbow)) {
			@Override
			void onCycleEnd() {
				mRainbowAnimation.stop();
				mRainbowAnimation.startDelayed(1500);
			}
		};

		// setBackground only exists from API 16 (Jelly Bean), so older releases use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mRainbow.setBackgroundDrawable(mRainbowAnimation);
		}else{
			mRainbow.setBackground(mRainbowAnimation);
		}
		
		// Rotates from 0 to 360 degrees about the view's centre (0.5 of its own width and height),
		// repeating forever: one turn per second.
		mWindmillAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		mWindmillAnimation.setRepeatCount(Animation.INFINITE);
		mWindmillAnimation.setDuration(1000);

		mWindmill1.setAnimation(mWindmillAnimation);
		mWindmill2.setAnimation(mWindmillAnimation);
		mWindmill3.setAnimation(mWindmillAnimation);

		// Moves the boat 5 px up over one second and, with REVERSE, back down over the next, so it
		// bobs without stopping.
		mBoatAnimation = new TranslateAnimation(0, 0, 0, -5);
		mBoatAnimation.setRepeatMode(Animation.REVERSE);
		mBoatAnimation.setRepeatCount(Animation.INFINITE);
		mBoatAnimation.setDuration(1000);
		mBoat.setAnimation(mBoatAnimation);
	}

	/**
	 * Called once from the constructor. Drawables are started and the view animations are
	 * restarted from their beginning.
	 */
	public void startMovie() {
		mBalloonAnimationLeft.start();
		mBalloonAnimationRight.start();
		mRainbowAnimation.start();
		mLightHouseAnimation.start();
		mWindmillAnimation.start();
		mBoatAnimation.start();
	}

	/**
	 * The frame drawables are stopped, while the view animations are cancelled. The rainbow's stop
	 * also drops any pending restart.
	 */
	public void stopMovie() {
		mBalloonAnimationLeft.stop();
		mBalloonAnimationRight.stop();
		mRainbowAnimation.stop();
		mLightHouseAnimation.stop();
		mWindmillAnimation.cancel();
		mBoatAnimation.cancel();
	}

	public View getContentView() {
		return mContentView;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here removes the rainbow's pending Handler callbacks, so no restart runs after
		// the view has left the window.
		stopMovie();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	// AnimationDrawable that calls onCycleEnd once all frames have played;
	// startDelayed restarts it after a given delay.
	public abstract class RepeatingFrameDrawable extends AnimationDrawable {
		Handler handler;
		Runnable restartTask;
		Runnable startTask;

		/**
		 * Only the frames and their durations are copied, so the source drawable is left
		 * untouched.
		 */
		public RepeatingFrameDrawable(AnimationDrawable drawable) {
			// copy frames from original drawable
			for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
				addFrame(drawable.getFrame(i), drawable.getDuration(i));
			}

			// Posted by start to fire once a full pass of frames has shown. It lets the subclass
			// decide what comes next.
			restartTask = new Runnable() {
				@Override
				public void run() {
					onCycleEnd();
				}
			};

			startTask = new Runnable() {
				@Override
				public void run() {
					start();
				}
			};
		}

		@Override
		public void start() {
			// Each start schedules a single cycle-end callback, delayed by the summed frame
			// durations.
			super.start();
			// The Handler is created by whichever thread first calls start or startDelayed and is
			// bound to that thread's Looper.
			if (handler == null)
				handler = new Handler();
			handler.postDelayed(restartTask, getTotalDuration());
		}

		public void startDelayed(long delayMillis) {
			if (handler == null)
				handler = new Handler();
			handler.postDelayed(startTask, delayMillis);
		}

		// Operation to be performed when the cycle is over
		abstract void onCycleEnd();

		// Calculates total duration of all frames
		public long getTotalDuration() {
			// Example: frames of 100, 100 and 200 ms give 400 ms. With the 1500 ms pause in
			// onCycleEnd, the rainbow then repeats every 1900 ms.
			int iDuration = 0;

			for (int i = 0; i < getNumberOfFrames(); i++) {
				iDuration += getDuration(i);
			}

			return iDuration;
		}

		@Override
		public void stop() {
			// Both tasks are removed, so neither a cycle-end callback nor a delayed start can fire
			// after stop.
			super.stop();
			if (handler != null) {
				handler.removeCallbacks(restartTask);
				handler.removeCallbacks(startTask);
			}
		}
	}
}
