/*
 * Custom view that draws coloured dots spaced around a circle, centered in the largest square that
 * fits the view. Marks are added or cleared at runtime, and each change requests a redraw. onDraw
 * shifts the canvas to that square and rotates it by the configured degrees. drawMarks then places
 * each dot by its fractional position around the ring.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

import java.util.ArrayList;

public class RoundMarks extends View
{
	private float mScale = 1.0f;
	private float mMarkRadius = 10.0f;
	private float mRotate = 0.0f;
	private ArrayList<Mark> mMarks;

    public RoundMarks(Context context) {
        this(context, null);
    }

    public RoundMarks(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The list is created before the initialization hook runs, so a subclass override can
		// already add marks.
		mMarks = new ArrayList<Mark>();
		setCustomAttributes(attrs);
		initialization();
	}

	private void setCustomAttributes(AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		TypedArray a = this.getContext().obtainStyledAttributes(attrs,R.styleable.roundmarks);
	    // Ring scale, dot radius, and rotation in degrees.
	    mScale =  a.getFloat(R.styleable.roundmarks_roundmarks_scale, mScale);
	    // Without the attribute, 10 is used directly as pixels.
	    mMarkRadius = a.getDimension(R.styleable.roundmarks_roundmarks_markradius, mMarkRadius);
	    mRotate = a.getFloat(R.styleable.roundmarks_roundmarks_rotate, mRotate);
		a.recycle();
	}

	protected void initialization() {
        // hook for subclasses
    }

	private void drawMarks(Canvas canvas,
			float radius,
			float centx,
			float centy)
	{
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		int length = mMarks.size();
		for (int i = 0; i < length; ++i) {
			Mark mark = mMarks.get(i);
			float pos = mark.getPosition();
			int color = mark.getColor();

			// a mark with its own scale sets the radius, which carries over to later marks
			if (mark.getScale() != 0) {
				// For example, in a 100-pixel square with mScale 1, centx is 50, so a mark scale
				// of 0.8 puts dots 40 pixels from the center.
				radius = mark.getScale() * mScale * centx;
			}

			paint.setColor(color);

			// Position is a fraction of a full turn: 0.25 becomes π/2, with cosine 0 and sine 1,
			// so before rotation the dot sits straight below the center because canvas y grows
			// downward.
			float pos_in_radians = (float) (pos * Math.PI * 2.0);

			float addx = (float) (Math.cos(pos_in_radians) * radius);
			float addy = (float) (Math.sin(pos_in_radians) * radius);
			float posx = centx + addx;
			float posy = centy + addy;
			
			canvas.drawCircle(posx, posy, mMarkRadius, paint);
		}
	}
	
	@Override
	protected	void onDraw(Canvas canvas) 
	{ 
	    super.onDraw(canvas);
	    int width = getWidth();
	    int height = getHeight();
	    
	    float min = Math.min(width, height);
	    float centx = min * 0.5f;
        float centy = min * 0.5f;
        float radius = centx * mScale;
	 
	    canvas.save();	    
        // For a 200 by 100 view, min is 100 and the translation is (50, 0), which centers the
        // 100-pixel square horizontally.
        canvas.translate((width - min) * 0.5f, (height - min) * 0.5f);
	    canvas.rotate(mRotate, centx, centy);
	    drawMarks(canvas, radius, centx, centy);
        canvas.restore();
	}
	
	public void removeAllMark()
	{
		mMarks.clear();
		postInvalidate();
	}
	
	public void addMarkWithProgress(RoundMarks.Mark mark)
	{
		mMarks.add(mark);
		postInvalidate();
	}	
	
	public static class Mark
	{
		private float position;
		private int color;
		private float scale;
		
		public float getPosition() {
			return position;
		}

		public void setPosition(float position) {
			this.position = position;
		}

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}
		
		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}
		
		public static RoundMarks.Mark create(float position, int color, float scale) {
			Mark mark = new Mark();
			mark.setPosition(position);
			mark.setScale(scale);
			mark.setColor(color);
			return mark;
		}
	}
}
