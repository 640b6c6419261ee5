/*
 * Keeps the header out of the child views. The list measures it and lays it out alongside itself,
 * and dispatchDraw draws it over the rows after they are drawn. configureHeaderView runs after
 * each layout and can also be called from outside. It asks the adapter for the state of the first
 * visible position, then moves the header and sets its alpha to match.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top pinned above the rows. The adapter
 * says, for the first visible position, whether the header is hidden (0), pinned (1) or being
 * pushed up by the next section (2), and fills it in.
 */
public class PinnedHeaderListView extends ListView {
	private View mHeaderView;
	private PinnedHeaderAdapter mAdapter;
	/**
	 * Set only by configureHeaderView and read by dispatchDraw. A state other than 0, 1 or 2
	 * leaves it unchanged.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that does not implement PinnedHeaderAdapter leaves this null, and
		// configureHeaderView then does nothing.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header gets the list's width spec and an unspecified height, so it takes its own
			// natural height.
			mHeaderView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Places the header again after every layout, because the rows may have moved.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/** Places the pinned header for the given first visible position. */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case 0:
			mHeaderVisible = false;
			break;
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// Calls layout only when the header has moved, since it is already in place otherwise.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			int bottom = first == null ? mHeaderHeight : first.getBottom();
			// The header moves up by however much its height exceeds the first row's bottom. For
			// example, with a 40 px header and a first row ending at 25, y is -15, so the header's
			// bottom meets the row's bottom as the next section pushes in.
			int y = bottom < mHeaderHeight ? bottom - mHeaderHeight : 0;
			// The header fades as it is pushed out. With the example above, 255 * 25 / 40 gives
			// alpha 159 in integer math. A zero height skips the division and uses full alpha.
			int alpha = mHeaderHeight == 0 ? 255 : 255 * (mHeaderHeight + y) / mHeaderHeight;
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			// Drawn after the children, so the header lies over the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
