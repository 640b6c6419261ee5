/*
 * Draws the fill circle first, then the image through a bitmap shader, then the ring, each centred
 * in the view. The circle's radius comes from the smaller half-size of the view, less the border
 * width unless the ring overlays the image. An image that is not a bitmap is drawn into a new
 * bitmap at its intrinsic size on every draw.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvevio.wewars.R;

/**
 * Shows its image cropped to a circle (centre-cropped), on an optional fill colour, with a ring
 * of civ_border_width in civ_border_color; civ_border_overlay draws the ring over the image
 * instead of around it.
 */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	private int mBorderWidth;
	private boolean mBorderOverlay;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK));
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		mFillPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float outer = Math.min(cx, cy);
		// For a 100x80 view with a 4 px border, cx is 50, cy is 40 and outer is 40. The radius is
		// then 36, or 40 with overlay.
		float radius = mBorderOverlay ? outer : outer - mBorderWidth;
		canvas.drawCircle(cx, cy, radius, mFillPaint);
		Bitmap bitmap = toBitmap(getDrawable());
		if (bitmap != null) {
			// Scales the shorter side of the bitmap to the circle's diameter and centres it, so
			// the circle cuts off the overflow of the longer side. For example, a 200x100 bitmap
			// with radius 36 gives scale 0.72, which makes it 144x72 with its centre at (cx, cy).
			float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			// With CLAMP, any pixels outside the bitmap would repeat its edge. Because the shorter
			// side spans the diameter, the circle stays inside the image.
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(mMatrix);
			mBitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centred on its path, so a radius of outer minus half the width keeps the
			// ring inside the view. With outer 40 and width 4, the ring runs from 36 to 40, just
			// meeting the image's radius of 36.
			canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. The clamp to 1 keeps createBitmap's sizes
		// positive.
		int w = Math.max(drawable.getIntrinsicWidth(), 1), h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
