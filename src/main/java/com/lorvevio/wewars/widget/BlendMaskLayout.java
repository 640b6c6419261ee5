/*
 * Draws a dimming overlay with holes shaped like its children. The children are rendered
 * offscreen, recolored black with their alpha kept, and punched out of a layer filled with
 * translucent black; that layer is then drawn instead of the children. Two full-size bitmaps are
 * allocated and recycled on every frame.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BlendMaskLayout extends RelativeLayout {
	private static final Matrix helperMatrix = new Matrix();
	private int mBackgroundColor = 0x88000000;
	

	public BlendMaskLayout(Context context) {
		super(context);
	}
	
	public BlendMaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlendMaskLayout(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Bitmap paintBmp = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
		Canvas paintCanvas = new Canvas(paintBmp);
		super.dispatchDraw(paintCanvas);
		// SRC_IN keeps each pixel's alpha but turns its color opaque black, leaving a silhouette
		// of the children.
		paintCanvas.drawColor(0xFF000000,PorterDuff.Mode.SRC_IN);
		
		Bitmap dstBmp = null;
		Paint p = new Paint();
		PorterDuffXfermode pdx = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
		p.setXfermode(pdx);
		dstBmp = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);
		dstBmp.eraseColor(mBackgroundColor);
		// DST_OUT erases the overlay where the silhouette is opaque: fully drawn child pixels
		// become clear holes, and half-transparent ones leave the overlay partly dim.
		new Canvas(dstBmp).drawBitmap(paintBmp, helperMatrix, p);
		
		p.setXfermode(null);
		canvas.drawBitmap(dstBmp, helperMatrix,p);
		paintBmp.recycle();
		dstBmp.recycle();
	}
}
