package com.lorvevio.wewars.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that passes every size change to a single listener.
 */
public class ResizeLayout extends LinearLayout {

    private OnResizeListener mListener;

    public ResizeLayout(Context context) {
        this(context, null);
    }

    public ResizeLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ResizeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * A new listener replaces the old one; null stops the reports.
     */
    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    public interface OnResizeListener {

        /**
         * we could got the size of canvas now .
         *
         * @param w current width of view
         * @param h current height of view
         * @param oldw old width before changing
         * @param oldh old height before changing
         */
        public void OnResize(int w, int h, int oldw, int oldh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // On the first layout oldw and oldh are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }

}
