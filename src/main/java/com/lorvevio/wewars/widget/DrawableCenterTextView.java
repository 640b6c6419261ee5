/*
 * Text view that centers its left drawable and its text together. Before the normal draw, onDraw
 * shifts the canvas right by half the view width left over after the text, the drawable and the
 * drawable padding.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView {

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterTextView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableLeft = drawables[0];
            if (drawableLeft != null) {
                // Text position
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth() + drawablePadding;
                // Other compound drawables are ignored; e.g. a 300 px view with a 150 px block
                // shifts by 75 px, and a block wider than the view shifts left.
                canvas.translate(((getWidth() - bodyWidth) / 2), 0);
            }
        }
        super.onDraw(canvas);
    }
}
