/*
 * Draws a six-axis radar chart: a background bitmap, six text labels around a hexagon, and a
 * filled hexagon whose vertices lie at each attribute's share of a maximum. Colors and sizes come
 * from XML attributes at construction, and the paints are built once from them right after.
 * onSizeChanged fixes the side of a centered square. onDraw moves the canvas into that square and
 * draws the background, then the labels, then the shape, so the shape lies on top. setAttributes
 * clamps the six values and asks for a redraw, which postInvalidate allows from any thread.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorvevio.wewars.R;

public class AttributeViewNew extends View {
	/**
	 * Default colors, replaced by XML attributes in setCustomAttributes; the hexagon color has
	 * alpha 127 so the background shows through the filled shape and the dot outlines.
	 */
	private int _color_Line = Color.argb(255, 230, 122, 88);
	private int _color_Text = Color.argb(255, 183, 86, 67);
	private int _color_Hexagon = Color.argb(127, 183, 86, 67);

	private float _lineSize = 2.857143f;
	/**
	 * Starts as 12 in sp units and is converted to pixels in setCustomAttributes before any XML
	 * value overrides it, so drawText can use it directly as pixels.
	 */
	private float _textSize = 12f;
	private float _pointRadius = 3f;

	public AttributeViewNew(Context context) {
		this(context, null);
	}

	public AttributeViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomAttributes(attrs);
		// Must follow setCustomAttributes, because refreshPaint copies _color_Hexagon into the
		// paints only here.
		initialization();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The drawing area is the largest centered square: an 800×600 view gives 600, and onDraw
		// shifts by (100, 0). Until the first size change this is 0 and everything draws at zero
		// size.
		mScaleSize = Math.min(getWidth(), getHeight());
	}

	private void setCustomAttributes(AttributeSet attrs) {
		_textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, _textSize, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.attributeViewNew);
			_color_Line = arr.getColor(R.styleable.attributeViewNew_color_line, _color_Line);
			_color_Text = arr.getColor(R.styleable.attributeViewNew_color_text, _color_Text);
			_color_Hexagon = arr.getColor(R.styleable.attributeViewNew_color_hexagon, _color_Hexagon);
			_lineSize = arr.getDimension(R.styleable.attributeViewNew_size_line, _lineSize);
			_textSize = arr.getDimension(R.styleable.attributeViewNew_size_text, _textSize);
			_pointRadius = arr.getDimension(R.styleable.attributeViewNew_radius_point, _pointRadius);
			arr.recycle();
		}
	}

	private void initialization() {
		_backgroundImage = BitmapFactory.decodeResource(getResources(), R.drawable.home_center_attr_bg);
		refreshPaint();
	}

	private Bitmap _backgroundImage;
	
	private Paint _surfacePaint = null;
	private Paint _pointFillPaint = null;
	private Paint _pointLinePaint = null;

	private void refreshPaint() {
		_surfacePaint = newPaint(_color_Hexagon, Paint.Style.FILL);
		_pointFillPaint = newPaint(Color.WHITE, Paint.Style.FILL_AND_STROKE);
		_pointLinePaint = newPaint(_color_Hexagon, Paint.Style.STROKE);
	}

	private Paint newPaint(int color, Paint.Style style) {
		Paint paint = new Paint();
		paint.setStyle(style);
		paint.setColor(color);
		paint.setAntiAlias(true);
		return paint;
	}

	/**
	 * 绘制背景图片
	 */
	private void drawBackgroundImage(Canvas canvas, float size, boolean adapterWidth) {
		canvas.save();
		int bgWidth = _backgroundImage.getWidth();
		int bgheight = _backgroundImage.getHeight();
		float bgAspectRatio = (float) bgWidth / (float) bgheight;
		Rect srcRect = new Rect(0, 0, bgWidth, bgheight);
		RectF destRect = new RectF();
		// Scales the bitmap to the full square width at its own aspect ratio, centers it
		// vertically, then moves it down by 5.7% of the side. Example: side 600 and a 400×300
		// bitmap give height 450 and top 75 + 34.2 = 109.2.
		if (adapterWidth) {
			destRect.left = 0;
			float pageheight = size / bgAspectRatio;
			float offset = 0.057f * size; // 5.7%
			destRect.top = (size - pageheight) * 0.5f + offset;
			destRect.right = size;
			destRect.bottom = destRect.top + pageheight;
		} else {
			// Otherwise the bitmap keeps its own pixel size and is centered in the square.
			destRect.left = (size - bgWidth) * 0.5f;
			destRect.top = (size - bgheight) * 0.5f;
			destRect.right = destRect.left + bgWidth;
			destRect.bottom = destRect.top + bgheight;
		}
		canvas.drawBitmap(_backgroundImage, srcRect, destRect, null);
		canvas.restore();
	}

	/**
	 * 绘制标题
	 */
	private void drawBackgroundInfo(Canvas canvas, float radius, float centX, float centY) {
		canvas.save();
		// Labels sit 30% beyond the chart radius; a radius of 171 puts them at about 222.
		float textRadius = radius + radius * 0.30f;
		drawText(canvas, textRadius, centX, centY);
		canvas.restore();
	}
	
	private void drawText(Canvas canvas, float textRadius, float centX, float centY) {
		Context context = getContext();
		String[] attrs = new String[] {
				context.getString(R.string.calculation), context.getString(R.string.accuracy), context.getString(R.string.outsight),
				context.getString(R.string.memory), context.getString(R.string.speed), context.getString(R.string.judgment) };

		// Per-label shifts, in units of text width for x and text size for y, chosen by direction:
		// the bottom and top labels are centered, the left-hand ones end at their point, the
		// right-hand ones start at it.
		float[][] offsets = new float[][] { { 0, 0 }, { -0.5f, 0.5f }, { -1, 0 }, { -1, 0 }, { -0.5f, 0 }, { 0, 0 } };
		double crossRadian = Math.PI / attrs.length;
		Paint textPaint = new Paint();
		textPaint.setColor(_color_Text);
		textPaint.setAntiAlias(true);
		// _textSize is already in pixels.
		textPaint.setTextSize(_textSize);
		float textSize = textPaint.getTextSize();
		for (int i = 0; i < attrs.length; i++) {
			// Angles are 30°, 90°, 150°, 210°, 270° and 330°; with canvas y growing downward,
			// index 1 is straight below the center and index 4 straight above.
			double radian = crossRadian + crossRadian * 2 * i;
			float xPos = (float) (textRadius * Math.cos(radian));
			float yPos = (float) (textRadius * Math.sin(radian));
			canvas.drawText(attrs[i], xPos + centX + textPaint.measureText(attrs[i]) * offsets[i][0], yPos + centY
					+ offsets[i][1] * textSize, textPaint);
		}
		
	}

	/**
	 * 绘制属性六边形
	 */
	private void drawAttrHexagon(Canvas canvas, float radius, float cx, float cy) {
		canvas.save();
		float[] attrs = new float[] { mCalculation, mAccuracy, mOutsight, mMemory, mSpeed, mJudgment };
		float[][] points = new float[attrs.length][2];
		double crossRadian = Math.PI / attrs.length;
		Path surfacePath = new Path();
		for (int i = 0; i < attrs.length; i++) {
			double radian = crossRadian + crossRadian * 2 * i;
			float attr = attrs[i];
			// Each vertex lies at value / mMaxVal of the radius: 500 of 1000 on a radius of 100 is
			// 50 px out. Since setAttributes clamps to at least 100, a vertex is never closer than
			// 10% of the radius.
			float attributePer = (attr / mMaxVal) * radius;
			float xPos = (float) (attributePer * Math.cos(radian)) + cx;
			float yPos = (float) (attributePer * Math.sin(radian)) + cy;
			points[i][0] = xPos;
			points[i][1] = yPos;

			if (i == 0) {
				surfacePath.moveTo(xPos, yPos);
			} else {
				surfacePath.lineTo(xPos, yPos);
			}
		}
		surfacePath.close();
		canvas.drawPath(surfacePath, _surfacePaint);
		
		// Each dot is drawn twice, white fill first and then a stroke in the hexagon color as its
		// outline.
		for (float[] point : points) {
			canvas.drawCircle(point[0], point[1], _pointRadius, _pointFillPaint);
			canvas.drawCircle(point[0], point[1], _pointRadius, _pointLinePaint);
		}
		canvas.restore();
	}

	private float mScaleSize = 0;
	protected float mCalculation = 100;
	protected float mAccuracy = 100;
	protected float mOutsight = 100;
	protected float mMemory = 100;
	protected float mSpeed = 100;
	protected float mJudgment = 100;
	protected float mMaxVal = 1000;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The chart radius is 57% of half the square: a 600 square gives center (300, 300) and
		// radius 171.
		float radius = mScaleSize * 0.5f;
		float factorRadius = 0.57f * radius;
		// save slot.1
		canvas.save();

		canvas.translate(((float) getWidth() - mScaleSize) * 0.5f, ((float) getHeight() - mScaleSize) * 0.5f);
		drawBackgroundImage(canvas, mScaleSize, true);

		drawBackgroundInfo(canvas, factorRadius, radius, radius);

		// draw six attribute shape.
		drawAttrHexagon(canvas, factorRadius, radius, radius);

		// restore slot.1
		canvas.restore();
	}

	/**
	 * Parameter order differs from the field and label order. Each value is clamped to the range
	 * 100 to mMaxVal, so 50 becomes 100 and 1200 becomes 1000.
	 */
	public void setAttributes(float speed, float judgement, float calculation, float accuracy, float outsight,
			float memory) {
		this.mSpeed = Math.min(Math.max(speed, 100), mMaxVal);
		this.mJudgment = Math.min(Math.max(judgement, 100), mMaxVal);
		this.mCalculation = Math.min(Math.max(calculation, 100), mMaxVal);
		this.mAccuracy = Math.min(Math.max(accuracy, 100), mMaxVal);
		this.mOutsight = Math.min(Math.max(outsight, 100), mMaxVal);
		this.mMemory = Math.min(Math.max(memory, 100), mMaxVal);
		postInvalidate();
	}

	public interface OnAnimationChangeListener {
		public void onUpdateValue(float val);

		public void onAnimationComplete(float val);
	}

}
