package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a menu (behind view) under the content
 * (above view). Opening slides the above view right until only the behind offset of it shows;
 * a drag from the left margin, or on the shown part of the content, moves it by hand.
 */
public class SlidingMenu extends FrameLayout {
	/** Drags that open the menu start in a margin at the content's left edge; others anywhere. */
	public static final int TOUCHMODE_MARGIN = 0;

	/** Draws a view as the menu opens; percentOpen runs 0 to 1 (1 - that for the above view). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;
	private int mAboveHideOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private CanvasTransformer mBehindTransformer;
	private CanvasTransformer mAboveTransformer;
	private float mPercentOpen;
	private ValueAnimator mAnimator;

	private float mDownX;
	private float mDownPercent;
	private boolean mTracking;
	private boolean mDragged;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** How much of the content still shows at the right when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How much further left the open content stands, for the part its transformer shrinks off. */
	public void setAboveHideOffsetRes(int resId) {
		mAboveHideOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How dark the menu is while closed (0 none, 1 black), lightening as it opens. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** How far the menu moves along with the content (0 stays put, 1 moves as far). */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		applyPercent();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mBehindTransformer = transformer;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer transformer) {
		mAboveTransformer = transformer;
		invalidate();
	}

	/** Closes the menu if it is open or opening, else opens it. */
	public void toggle() {
		if (mPercentOpen > 0) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		moveTo(1f, animate);
	}

	public void showContent(boolean animate) {
		moveTo(0f, animate);
	}

	private void moveTo(float percent, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate) {
			setPercent(percent);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mPercentOpen, percent);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setPercent((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setPercent(float percent) {
		mPercentOpen = Math.max(0f, Math.min(1f, percent));
		applyPercent();
	}

	/** The distance the content moves when the menu opens. */
	private int openDistance() {
		return Math.max(0, getWidth() - mBehindOffset - mAboveHideOffset);
	}

	private void applyPercent() {
		int behindWidth = Math.max(0, getWidth() - mBehindOffset);
		mAbove.setTranslationX(mPercentOpen * openDistance());
		mBehind.setTranslationX(-(1f - mPercentOpen) * behindWidth * mBehindScrollScale);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int behindWidth = Math.max(0, getMeasuredWidth() - mBehindOffset);
		mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyPercent();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer transformer = child == mBehind ? mBehindTransformer : mAboveTransformer;
		float percent = child == mBehind ? mPercentOpen : 1f - mPercentOpen;
		canvas.save();
		if (transformer != null) {
			transformer.transformCanvas(canvas, percent);
		}
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		if (child == mBehind && mFadeDegree > 0) {
			canvas.drawColor(Color.argb((int) (255 * mFadeDegree * (1f - mPercentOpen)), 0, 0, 0));
		}
		if (child == mAbove && mShadow != null && mShadowWidth > 0 && mPercentOpen > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float x = ev.getX();
			float aboveLeft = mAbove.getTranslationX();
			float margin = 48 * getResources().getDisplayMetrics().density;
			mDownX = x;
			mDownPercent = mPercentOpen;
			mDragged = false;
			// Open: the shown part of the content is taken over (a tap there closes the menu).
			if (mPercentOpen > 0) {
				mTracking = x >= aboveLeft;
				return mTracking;
			}
			mTracking = mTouchModeAbove != TOUCHMODE_MARGIN || x < margin;
			return false;
		case MotionEvent.ACTION_MOVE:
			return mTracking && startDrag(ev);
		}
		return false;
	}

	private boolean startDrag(MotionEvent ev) {
		if (!mDragged && Math.abs(ev.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDragged = true;
		}
		return mDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev) && openDistance() > 0) {
				setPercent(mDownPercent + (ev.getX() - mDownX) / openDistance());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mDragged && mPercentOpen > 0.5f) {
				showMenu(true);
			} else {
				showContent(true);
			}
			break;
		}
		return true;
	}
}
