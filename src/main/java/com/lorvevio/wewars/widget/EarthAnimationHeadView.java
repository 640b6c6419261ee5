/*
 * Draws a background bitmap with a randomly chosen head bitmap rotated on top of it. The
 * background is decoded once at construction and also sets the default measured size.
 * randomHeadImage swaps the head bitmap and setHeadRotate sets its angle; both invalidate, so
 * onDraw repaints through drawImages.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.AppUtils;

public class EarthAnimationHeadView extends View {
    /**
     * Shared by every instance; each constructor sets anti-aliasing on it again.
     */
    private static final Paint PAINT_HELPER = new Paint();

    private Bitmap mHeadImage;
    private Bitmap mBackgroundImage;
    
    /**
     * Rotation angle in radians; it is converted to degrees only when drawing.
     */
    private float mHeadRadian;

    public EarthAnimationHeadView(Context context) {
        this(context, null);
    }

    public EarthAnimationHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PAINT_HELPER.setAntiAlias(true);
        initView();
        setCustomAttributes(attrs);
    }

    private void setCustomAttributes(AttributeSet attrs) {
    }

    private void initView() {
        mBackgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.head_background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // Determine Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Fixed Size
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            // Under AT_MOST or UNSPECIFIED, the background's pixel size is used even if it exceeds
            // the limit; 50 px is used when there is no background bitmap.
            if (mBackgroundImage != null) {
                width = mBackgroundImage.getWidth();
            } else {
                width = 50;
            }
        }

        // Determine Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Fixed Size
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            if (mBackgroundImage != null) {
                height = mBackgroundImage.getHeight();
            } else {
                height = 50;
            }
        }

        setMeasuredDimension(width, height);
    }
    
    public void randomHeadImage() {
        // Math.random() lies in [0,1), so headN runs from 1 to 15; e.g. 0.99 gives 14 + 1 = 15.
        int headN = (int)(Math.random() * 15) + 1;
        // The drawable is looked up by the name "head_N" at run time, so resources head_1 to
        // head_15 must exist under exactly those names.
        int headId = getResources().getIdentifier("head_" + headN, "drawable", getContext().getPackageName());
        if (mHeadImage != null) {
            // The previous head bitmap is recycled before it is replaced to free its pixels, so it
            // must not be used anywhere else.
            mHeadImage.recycle();
        }
        mHeadImage = BitmapFactory.decodeResource(getResources(), headId);
        invalidate();
    }
    
    public void setHeadRotate(float angle) {
        mHeadRadian = angle;
        invalidate();
    }
    
    private void drawImages(Canvas canvas) {
        if (mBackgroundImage != null) {
            int w = mBackgroundImage.getWidth();
            int h = mBackgroundImage.getHeight();
            
            Rect src = new Rect();
            RectF dst = new RectF();

            src.set(0, 0, w, h);
            // src equals dst, so the background is drawn at its native pixel size from the origin
            // and is not scaled to the view.
            dst.set(src);
            
            canvas.drawBitmap(mBackgroundImage, src, dst, PAINT_HELPER);
            // The head is drawn only when a background exists, because its position depends on the
            // background width.
            if (mHeadImage != null) {
                int headW = mHeadImage.getWidth();
                int headH = mHeadImage.getHeight();
                float tranX = (w - headW) * 0.5f;
                float tranY = AppUtils.dpToPx(getResources(), 2);
                Matrix matrix = new Matrix();
                matrix.postTranslate(tranX, tranY);
                // The head is translated, then rotated about its own center; e.g. with w 200,
                // headW 100, headH 80 and 2 dp equal to 4 px at density 2, the pivot is (100, 44).
                matrix.postRotate((float)Math.toDegrees(mHeadRadian), tranX + (headW >> 1), tranY + (headH >> 1));
                canvas.drawBitmap(mHeadImage, matrix, PAINT_HELPER);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawImages(canvas);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
