/*
 * Radio button that draws its left compound drawable and its text as one block centered
 * horizontally. onDraw adds the text width, the drawable width and the padding, then shifts the
 * canvas by half the leftover width before the normal draw.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class DrawableCenterRadioButton extends RadioButton {

    public DrawableCenterRadioButton(Context context) {
        super(context);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableCenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
                // For example, a 200 px view with text 80, drawable 24 and padding 8 gives a 112
                // px block and a 44 px shift; only the left drawable counts, and a block wider
                // than the view gives a negative shift.
                canvas.translate(((getWidth() - bodyWidth) / 2), 0);
            }
        }
        super.onDraw(canvas);
    }
}
