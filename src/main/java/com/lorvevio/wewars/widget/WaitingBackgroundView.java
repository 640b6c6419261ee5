/*
 * Paints a background split by a slanted line through the view's center: the top part is a
 * quadrilateral from the top edge down to a line tilted by 30 degrees, and the bottom part is the
 * same shape turned 180 degrees about the center. The style picks the top part, the bottom part or
 * both; the colors come from resources unless XML attributes override them.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

public class WaitingBackgroundView extends View {

	public static final int TOP = 0;
	public static final int BOTTOM = 1;
	public static final int ALL = 2;

	private int mBottomBgColor;
	private int mTopBgColor;
	/**
	 * A style that is neither ALL nor TOP, BOTTOM included, draws only the bottom part.
	 */
	private int mStyle = TOP;

	private Paint mTopPaint;
	private Paint mBottomPaint;

	public WaitingBackgroundView(Context context) {
		this(context, null);
	}

	public WaitingBackgroundView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WaitingBackgroundView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mTopBgColor = context.getResources().getColor(R.color.main_color);
		mBottomBgColor = context.getResources().getColor(R.color.main_color2);
		// Attributes are read before the paints are made, so XML colors reach both paints.
		setCustomAttributes(attrs);

		// 初始化画笔
		mTopPaint = new Paint();
		mTopPaint.setStyle(Paint.Style.FILL);
		mTopPaint.setColor(mTopBgColor);
		mTopPaint.setAntiAlias(true);

		mBottomPaint = new Paint();
		mBottomPaint.setStyle(Paint.Style.FILL);
		mBottomPaint.setAntiAlias(true);
		setBottomBgColor(mBottomBgColor);
	}

	/**
	 * Only updates the paint; the new color shows on the view's next draw.
	 */
	public void setBottomBgColor(int bottomBgColor) {
		mBottomBgColor = bottomBgColor;
		mBottomPaint.setColor(mBottomBgColor);
	}

	/**
	 * 设置相应属性
	 * 
	 * @param attrs
	 */
	private void setCustomAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.waitingbackgroundview);

			mStyle = a.getInt(R.styleable.waitingbackgroundview_waiting_bg_style, mStyle);
			mTopBgColor = a.getColor(R.styleable.waitingbackgroundview_waiting_top_bg_color, mTopBgColor);
			mBottomBgColor = a.getColor(R.styleable.waitingbackgroundview_waiting_bottom_bg_color, mBottomBgColor);
			// Returns the TypedArray to the framework once the values are copied out.
			a.recycle();
		}
	}

	private void drawTopBg(Canvas canvas, Paint paint) {
		float width = getWidth();
		float height = getHeight() / 2.0f;
		// Half the width times tan 30 degrees: for a width of 200 and a height of 400, v is about
		// 57.7, so the edge runs from y = 142.3 on the right to y = 257.7 on the left, through the
		// center.
		float v = (float) (width / 2 * Math.tan(Math.PI / 6));
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		path.lineTo(width, height - v);
		path.lineTo(0, height + v);
		path.close();
		canvas.drawPath(path, paint);
	}

	private void drawBottomBg(Canvas canvas, Paint paint) {
		canvas.save();
		// The slanted edge passes through the center, so turning the top shape 180 degrees about
		// the center gives a bottom shape that meets it on the same line. With ALL, the two parts
		// fill the whole view.
		canvas.rotate(180f, getWidth() / 2.0f, getHeight() / 2.0f);
		drawTopBg(canvas, paint);
		canvas.restore();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mStyle == ALL) {
			drawTopBg(canvas, mTopPaint);
			drawBottomBg(canvas, mBottomPaint);
		} else if (mStyle == TOP) {
			drawTopBg(canvas, mTopPaint);
		} else {
			drawBottomBg(canvas, mBottomPaint);
		}
	}
}
