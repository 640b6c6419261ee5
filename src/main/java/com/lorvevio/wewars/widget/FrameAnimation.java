package com.lorvevio.wewars.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

/**
 * Plays the frames of an animation-list once and then calls onAnimationFinished, on the thread
 * that started it.
 */
public abstract class FrameAnimation extends AnimationDrawable {
	private Handler mHandler;
	private final Runnable mFinishTask = new Runnable() {
		@Override
		public void run() {
			onAnimationFinished();
		}
	};

	/** Takes the frames and their durations from source. */
	public FrameAnimation(AnimationDrawable source) {
		for (int i = 0; i < source.getNumberOfFrames(); i++) {
			addFrame(source.getFrame(i), source.getDuration(i));
		}
		setOneShot(true);
	}

	@Override
	public void start() {
		super.start();
		if (mHandler == null) {
			mHandler = new Handler();
		}
		int duration = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			duration += getDuration(i);
		}
		mHandler.removeCallbacks(mFinishTask);
		mHandler.postDelayed(mFinishTask, duration);
	}

	@Override
	public void stop() {
		super.stop();
		if (mHandler != null) {
			mHandler.removeCallbacks(mFinishTask);
		}
	}

	public abstract void onAnimationFinished();
}
