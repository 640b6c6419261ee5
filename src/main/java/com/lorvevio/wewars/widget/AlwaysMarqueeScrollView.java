/*
 * Single-line TextView whose text scrolls as a marquee without needing input focus: the
 * constructor sets up marquee scrolling, and the view reports itself focused at all times while
 * skipping TextView's own focus-change handling.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeScrollView extends TextView {
    public AlwaysMarqueeScrollView(Context context) {
        this(context, null);
    }

    public AlwaysMarqueeScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlwaysMarqueeScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // TextView only runs a marquee on single-line text ellipsized with MARQUEE, so these three
        // settings go together.
        this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.setSingleLine();
        this.setHorizontallyScrolling(true);
    }

    //总是返回true use by Marquee
    @Override
    public boolean isFocused() {
        return true;
    }

    //If this TextView does not have the focus use by Marquee
    @Override protected void onFocusChanged(boolean focus, int direction, Rect previouslyFocusedRect) {
    }
}
