/*
 * Draws the text as an outline: white copies of the text are drawn at the padding position and
 * shifted 1dp up, left and right, then TextView draws its own text on top. init builds the white
 * bold paint from the current text size and records the font descent; setTextSize reruns init so
 * the outline keeps matching, and setText caches the string that onDraw paints.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvevio.wewars.utlis.AppUtils;

/**
 * 描边文本控件
 */
public class StrokeTextView extends TextView {
	
	private Paint mPaint;
	private float mFontBottom;
	private String text;

	public StrokeTextView(Context context) {
		super(context);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(getTextSize());
		mPaint.setColor(getResources().getColor(android.R.color.white));
		mPaint.setFakeBoldText(true);
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		// The descent is added to half the view height to get the baseline: for a height of 40 and
		// a descent of 5 the copies sit on y = 25.
		mFontBottom = fontMetrics.descent;
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		init();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.measureText(text);
		// One dp turned into pixels; this is how far each copy is shifted to thicken the outline.
		float offset = AppUtils.dpToPx(getResources(), 1);
		float baseline = getHeight()/2.0f+mFontBottom;
		canvas.drawText(text, getPaddingLeft(), baseline, mPaint);
		canvas.drawText(text, getPaddingLeft(), baseline - offset, mPaint);
		canvas.drawText(text, getPaddingLeft() - offset, baseline, mPaint);
		canvas.drawText(text, getPaddingLeft() + offset, baseline, mPaint);
		
		// Called last so the normal text lands over the white copies and they only show around its
		// edges.
		super.onDraw(canvas);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// A null text is stored as an empty string, so the drawText calls in onDraw still get a
		// string.
		this.text = text == null ? "" : text.toString();
		invalidate();
	}
}
