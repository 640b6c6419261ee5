/*
 * Splits the view's height into one equal cell per letter. Drawing and touch use the same mapping
 * from y to cell, so the letter under the finger is the one drawn there. A touch reports a letter
 * only when the cell under the finger changes, and lifting or cancelling the touch resets the
 * choice and hides the popup.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A column of section letters beside a list. Touching or sliding over a letter reports it to the
 * OnItemClickListener and shows it large in the middle of the screen until the finger lifts.
 */
public class BladeView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String[] mLetters = new String[0];
	private OnItemClickListener mListener;
	private PopupWindow mPopupWindow;
	private TextView mPopupText;
	/**
	 * The index of the letter under the finger, or -1 when there is none. It stops a slide inside
	 * one cell from reporting the same letter again and again.
	 */
	private int mChoose = -1;

	public interface OnItemClickListener {
		void onItemClick(String letter);
	}

	public BladeView(Context context) {
		this(context, null);
	}

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetter(String[] letters) {
		mLetters = letters;
		invalidate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mLetters.length == 0) {
			return;
		}
		// Gives the height of one cell. For example, 27 letters in 540 px give 20 px cells, and
		// the text size is 80% of the smaller of the cell height and the view width.
		float cell = (float) getHeight() / mLetters.length;
		mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < mLetters.length; i++) {
			// Puts the baseline at 0.8 of each cell so the letter sits inside its cell. With 20 px
			// cells, letter 0 is drawn at y 16 and letter 1 at y 36.
			canvas.drawText(mLetters[i], getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mLetters.length == 0) {
			return false;
		}
		// Scales y by the letter count and clamps the result, so a finger above or below the view
		// still picks the first or last letter. For example, y 250 in a 540 px view with 27
		// letters gives index 12.
		int index = Math.min(Math.max((int) (event.getY() / getHeight() * mLetters.length), 0), mLetters.length - 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != mChoose) {
				mChoose = index;
				showPopup(mLetters[index]);
				if (mListener != null) {
					mListener.onItemClick(mLetters[index]);
				}
			}
			return true;
		// Any other action, such as up or cancel, ends the choice.
		default:
			mChoose = -1;
			hidePopupWindow();
			return true;
		}
	}

	private void showPopup(String letter) {
		// Builds the popup once and reuses it for every later letter.
		if (mPopupWindow == null) {
			mPopupText = new TextView(getContext());
			mPopupText.setBackgroundColor(0x99000000);
			mPopupText.setTextColor(Color.WHITE);
			mPopupText.setTextSize(40);
			mPopupText.setGravity(Gravity.CENTER);
			// Makes the popup an 80 dp square, converted to pixels for this screen.
			int size = (int) (80 * getResources().getDisplayMetrics().density);
			mPopupWindow = new PopupWindow(mPopupText, size, size);
		}
		mPopupText.setText(letter);
		// An already showing popup only gets its text changed and is not shown again.
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(getRootView(), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Does nothing until the first popup has been built.
	 */
	public void hidePopupWindow() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}
}
