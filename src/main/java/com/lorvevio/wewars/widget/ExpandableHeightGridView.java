/*
 * A GridView that measures itself tall enough to show every row and stores that height in its
 * layout params, for use inside scrolling containers.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a measure spec can carry lets GridView measure every row
		// instead of limiting itself to the parent's height.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writing the measured height back into the layout params makes later layouts use the full
		// content height.
		params.height = getMeasuredHeight();
	}

}
