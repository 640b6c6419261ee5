/*
 * Draws the image drawable through an alpha mask that the subclass supplies, and adds a border
 * that the subclass draws. onDraw paints the border straight onto the canvas and opens an
 * offscreen layer the size of the view. It draws the drawable stretched to fill that layer, then
 * composites the mask with DST_IN so only pixels under opaque mask areas remain, and restores the
 * layer. Each instance caches its own mask, while both Paint objects are static and shared by
 * every instance.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvevio.wewars.R;

public abstract class MaskedImageView extends ImageView {

  /**
   * DST_IN keeps destination pixels scaled by the source alpha, so drawing the mask last cuts the
   * drawable to the mask's shape.
   */
  private static final Xfermode MASK_XFERMODE;

  static {
    PorterDuffXfermode localPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    MASK_XFERMODE = localPorterDuffXfermode;
  }

  private Bitmap mask;

  private static Paint mPaint;
  protected static Paint mNorPaint;
  protected int mBorderThickness = 0;
  /**
   * -1 is the colour int 0xFFFFFFFF, opaque white; XML attributes can override both border values.
   */
  protected int mBorderColor = -1;

  public MaskedImageView(Context context) {
    this(context, null);
  }

  public MaskedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setCustomAttributes(attrs);
  }

  private void setCustomAttributes(AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.maskedimageview);
      mBorderThickness = a.getDimensionPixelSize(R.styleable.maskedimageview_border_thickness, mBorderThickness);
      mBorderColor = a.getColor(R.styleable.maskedimageview_border_color, mBorderColor);
      a.recycle();
    }
  }

  public void setBorderColor(int color) {
    mBorderColor = color;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Drawable d = getDrawable();


    if (d != null) {
      if (mPaint == null) {
        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setXfermode(MASK_XFERMODE);
      }
      if (mNorPaint == null) {
        mNorPaint = new Paint();
        mNorPaint.setFilterBitmap(true);
        mNorPaint.setAntiAlias(true);
        mNorPaint.setDither(true);
      }
      float frameWid = this.getWidth();
      float frameHei = this.getHeight();

      if (mBorderThickness != 0) {
        drawBorder(canvas);
      }
      // The layer confines the DST_IN composite to the drawable, so the border already painted
      // underneath is not erased by the mask.
      int saveCount = canvas.saveLayer(0,0,frameWid,frameHei,mNorPaint,
              Canvas.MATRIX_SAVE_FLAG |
                      Canvas.CLIP_SAVE_FLAG |
                      Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                      Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                      Canvas.CLIP_TO_LAYER_SAVE_FLAG);

      d.setBounds(0, 0, (int) frameWid, (int) frameHei);
      d.draw(canvas);


        // The mask is rebuilt only when absent or recycled, so the same bitmap serves every later
        // frame of this view.
        if (mask == null || mask.isRecycled()) {
            mask = createMask();
        }
        canvas.drawBitmap(mask, 0, 0, mPaint);
        canvas.restoreToCount(saveCount);
    }

  }

  protected abstract Bitmap createMask();

  protected abstract void drawBorder(Canvas canvas);
}
