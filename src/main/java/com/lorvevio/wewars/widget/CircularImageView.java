/*
 * Circular variant of MaskedImageView that supplies a round mask and a round border. createMask
 * builds a view-sized bitmap holding an opaque black oval inset by mBorderThickness on every side.
 * drawBorder fills an oval over the full bounds in mBorderColor, so the two ovals differ by a ring
 * mBorderThickness wide.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

@Deprecated
public class CircularImageView extends MaskedImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Bitmap createMask() {
        final int width = getWidth();
        final int height = getHeight();
        final Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(mask);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff000000);
        // For example, a 100x100 view with a thickness of 4 gives a mask oval bounded by (4,4) and
        // (96,96).
        canvas.drawOval(new RectF(mBorderThickness, mBorderThickness, width - mBorderThickness, height - mBorderThickness), paint);

        return mask;
    }
    
    @Override
    protected void drawBorder(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // draw border
        RectF targetRect = new RectF(0, 0, width, height);
        mNorPaint.setColor(mBorderColor);
        canvas.drawOval(targetRect, mNorPaint);
    }
}
