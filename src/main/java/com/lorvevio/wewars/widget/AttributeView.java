/*
 * Draws a six-axis radar chart of player attributes, each scaled against mMaxVal of 1000. onDraw
 * centres a square on the shorter side; when the background is shown it draws a bitmap or a
 * coloured disc, then the six labels and optional spokes, with disc, labels and spokes shrunk to
 * 0.55 around the centre. It then draws the filled hexagon of values with a dot at each vertex.
 * drawText and drawAttributes must put each attribute at the same angle, and the background bitmap
 * is decoded once and shared by every instance.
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

public class AttributeView extends View {

    protected boolean mShowBg = true;
    protected boolean mDrawLine = false;

    protected Paint mTextPaint;
    protected Paint mTextPaint2;

    protected float mSpeed = 100f;           //敏捷
    protected float mJudgment = 100f;        //判断
    protected float mCalculation = 100f;     //计算
    protected float mAccuracy = 100f;        //精确
    protected float mOutsight = 100f;        //观察
    protected float mMemory = 100f;          //记忆
    protected float mMaxVal = 1000f;
    protected int mStrokeColor = Color.argb(0xff, 0xe6, 0x7a, 0x58);
    protected int mBgColor = Color.TRANSPARENT;
    protected int mfillColor = Color.argb(0x7f, 183, 86, 67);
    protected int mStrokeBgColor = Color.argb(0xff, 0xd1, 0xea, 0xed);
    protected int mTextColor = Color.argb(0xff, 183, 86, 67);
    protected int mTextColor2 = Color.argb(0xff, 183, 86, 67);
    protected float mTextSize = 24;

    private int mBgStyle = IMG; //默认图片背景
    /**
     * Static, so the decoded bitmap is kept at class level and reused by every view instead of
     * being decoded per instance.
     */
    private static Bitmap mBgBitmap;
    public static final int IMG = 0;
    public static final int ROUND = 1; //背景图片或纯色

    protected Paint mPointPaint;
    protected Paint mPointPaint2;

    public AttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // XML attributes are read before setTextPaint below, so the text paints get the colours
        // from XML.
        setCustomAttributes(attrs);
        mPointPaint = new Paint();
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setColor(context.getResources().getColor(R.color.main_color));
        mPointPaint.setAntiAlias(true);

        mPointPaint2 = new Paint();
        mPointPaint2.setStyle(Paint.Style.FILL);
        mPointPaint2.setColor(Color.WHITE);
        mPointPaint2.setAntiAlias(true);

        if (mBgBitmap == null) {
            mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.attribute_bg);
        }

        setTextPaint(mTextSize, mTextColor, mTextColor2);
    }

    public void setAttributes(float speed, float judgment, float calculation, float accuracy, float outsight, float memory) {
        // Only values above mMaxVal are clamped; a negative value gives a negative distance in
        // drawAttributes, putting its vertex on the far side of the centre.
        mSpeed = speed > mMaxVal ? mMaxVal : speed;
        mJudgment = judgment > mMaxVal ? mMaxVal : judgment;
        mCalculation = calculation > mMaxVal ? mMaxVal : calculation;
        mAccuracy = accuracy > mMaxVal ? mMaxVal : accuracy;
        mOutsight = outsight > mMaxVal ? mMaxVal : outsight;
        mMemory = memory > mMaxVal ? mMaxVal : memory;
        postInvalidate();
    }

    /**
     * Builds new paints each time, converting the size from sp to pixels for the current display;
     * mTextSize keeps the sp value.
     */
    private void setTextPaint(float textSize, int color, int color2) {
        mTextSize = textSize;

        mTextPaint = new Paint();
        mTextPaint.setColor(color);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(spToPixels(textSize));

        mTextPaint2 = new Paint();
        mTextPaint2.setColor(color2);
        mTextPaint2.setAntiAlias(true);
        mTextPaint2.setTextSize(spToPixels(textSize));
    }

    /**
     * Reuses the stored colours, so a colour set through setTextColor2 survives a size change.
     */
    public void setTextSizeFromSP(float size) {
        setTextPaint(size, mTextColor, mTextColor2);
        postInvalidate();
    }

    public void setTextColor2(int textColor2) {
        mTextColor2 = textColor2;
        mTextPaint2.setColor(textColor2);
        postInvalidate();
    }

    public AttributeView(Context context) {
        this(context, null);
    }

    private void setCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.attributeview);
            mShowBg = a.getBoolean(R.styleable.attributeview_show_bg, mShowBg);
            mDrawLine = a.getBoolean(R.styleable.attributeview_draw_line, mDrawLine);
            mfillColor = a.getColor(R.styleable.attributeview_fill_color, mfillColor);
            mTextColor = a.getColor(R.styleable.attributeview_text_color, mTextColor);
            mTextColor2 = a.getColor(R.styleable.attributeview_text_color2, mTextColor2);
            mBgColor = a.getColor(R.styleable.attributeview_attr_bg_color, mBgColor);
            mBgStyle = a.getInt(R.styleable.attributeview_attr_bg_style, mBgStyle);

            a.recycle();
        }
    }

    /**
     * 绘制背景线条
     *
     * @param canvas    Canvas
     * @param r         锐边的半径
     * @param x         中心点x
     * @param y         中心点y
     * @param color     线条颜色
     * @param lineWidth 线条宽度
     */
    private void drawLine(Canvas canvas, float r, float x, float y, int color, float lineWidth) {
        float ry;
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        // Each line joins opposite points at 30, 90 and 150 degrees, the same angles
        // drawAttributes uses, so the three spokes pass through all six chart vertices.
        for (int i = 0; i < 3; i++) {
            double rad = Math.PI / 6 + i * 2 * (Math.PI / 6);
            ry = (float) (Math.sin(rad) * r);
            float rx = (float) (r * Math.cos(rad));
            // The two ends are a point and its mirror through the centre, so each line is a full
            // diameter of length 2r.
            canvas.drawLine(x + rx, y + ry, x - rx, y - ry, linePaint);//左右两点
        }
    }

    private float spToPixels(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * 绘制文字
     *
     * @param canvas      Canvas
     * @param r           锐边半径
     * @param y           中心点y
     * @param textPaint   文字画笔
     * @param lowerTextPaint 文字画笔
     */
    private void drawText(Canvas canvas, float r, float y, Paint textPaint, Paint lowerTextPaint) {
        // tan(30 degrees) times r; with r 100 the memory and judgment baselines sit at y of about
        // 57.7 before scaling.
        float paddingY = (float) (Math.tan(Math.PI / 6) * r);
        float offsetX;
        float paddingX = textPaint.getTextSize();

        // Labels go clockwise from the upper left: memory, speed, judgment, calculation, accuracy,
        // outsight. drawAttributes places the values at these same spots, so reordering one
        // without the other mislabels the chart.
        String value = this.getContext().getString(R.string.memory);
        offsetX = textPaint.measureText(value);
        canvas.drawText(value, 0 - offsetX - paddingX, paddingY, textPaint);

        value = this.getContext().getString(R.string.speed);
        offsetX = textPaint.measureText(value);
        canvas.drawText(value, r - offsetX / 2, 0 - paddingX, textPaint);

        value = this.getContext().getString(R.string.judgment);
        offsetX = textPaint.measureText(value);
        canvas.drawText(value, 2 * r + paddingX, paddingY, textPaint);

        value = this.getContext().getString(R.string.calculation);
        // The lower three labels use the second paint, whose colour setTextColor2 can change.
        offsetX = lowerTextPaint.measureText(value);
        canvas.drawText(value, 2 * r + paddingX, paddingY + y + paddingX, lowerTextPaint);

        value = this.getContext().getString(R.string.accuracy);
        offsetX = lowerTextPaint.measureText(value);
        canvas.drawText(value, r - offsetX / 2, 2 * y + 2 * paddingX, lowerTextPaint);

        value = this.getContext().getString(R.string.outsight);
        offsetX = lowerTextPaint.measureText(value);
        canvas.drawText(value, 0 - offsetX - paddingX, paddingY + y + paddingX, lowerTextPaint);

    }

    /**
     * 绘制背景覆盖，包括文字和背景线条
     *
     * @param canvas Canvas
     * @param r      锐边半径
     * @param x      x中心点
     * @param y      y中心点
     */
    private void drawBg(Canvas canvas, float r, float x, float y) {
        canvas.save();
        // Scaling by 0.55 about the centre pulls every point toward it: with r 100 and a 20 px
        // text gap, the judgment label placed at x 220 lands at 100 + 0.55 × 120 = 166 on screen.
        canvas.scale(0.55f, 0.55f, x, y);
        // The centre x is passed as drawText's radius; onDraw passes r for both, so the label
        // frame spans 0 to 2r before scaling.
        drawText(canvas, x, y, mTextPaint, mTextPaint2);

        if (mDrawLine)
            drawLine(canvas, r, x, y, mStrokeColor, 2.857143f);

        canvas.restore();
    }

    private void drawBgRound(Canvas canvas, float r, float x, float y) {
        canvas.save();
        canvas.scale(0.55f, 0.55f, x, y);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mBgColor);
        paint.setAntiAlias(true);
        canvas.drawCircle(x, y, r, paint);
        canvas.restore();
    }

    /**
     * Fits the bitmap into a 2r by 2y box: a bitmap narrower than 2r is drawn at its own size,
     * otherwise it is scaled to width 2r keeping its aspect ratio, and it is centred both ways.
     * With r 100, y 110 and a 400 by 300 bitmap it becomes 200 by 150 at top 35.
     */
    private void drawBgImg(Canvas canvas, float r, float y) {
        float viewWidth = r * 2;
        float viewHeight = y * 2;
        float bgHeight;
        float bgWidth;
        if (viewWidth > mBgBitmap.getWidth()) {
            bgWidth = mBgBitmap.getWidth();
            bgHeight = mBgBitmap.getHeight();
        } else {
            bgHeight = mBgBitmap.getHeight() * viewWidth / mBgBitmap.getWidth();
            bgWidth = viewWidth;
        }
        Rect src = new Rect(0, 0, mBgBitmap.getWidth(), mBgBitmap.getHeight());
        float left = (viewWidth - bgWidth) / 2;
        float top = (viewHeight - bgHeight) / 2;
        RectF dst = new RectF(left, top, left + bgWidth, top + bgHeight);

        canvas.drawBitmap(mBgBitmap, src, dst, null);
    }

    //细分属性
    private void drawAttributes(Canvas canvas, float r, float y, float x) {
        canvas.save();

        // This order fixes the angles: index i sits at (2i + 1) × 30 degrees, so calculation is at
        // 30 degrees, lower right on screen since y grows downward, and judgment at 330 degrees,
        // upper right.
        float allAttr[] = {mCalculation, mAccuracy, mOutsight, mMemory, mSpeed, mJudgment};
        float[][] p = new float[allAttr.length][2]; // 每个点的位置

        Paint paint = new Paint();
        paint.setColor(mfillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        double radOffset = Math.PI / allAttr.length; // 每个点的间隔
        double rad;
        Path path = new Path();
        for (int i = 0; i < allAttr.length; i++) {
            rad = i * 2 * radOffset + radOffset;
            // Distance from the centre is value / mMaxVal of r; with r 53 (a 200 px view) a value
            // of 500 sits 26.5 px out.
            float scale = allAttr[i] / mMaxVal * r;
            // px is offset by the second argument and py by the third; onDraw passes r for both,
            // so the centre is (r, r).
            float px = (float) (scale * Math.cos(rad)) + y;
            float py = (float) (Math.sin(rad) * scale) + x;
            p[i][0] = px;
            p[i][1] = py;
            if (i == 0) {
                path.moveTo(px, py);
            } else {
                path.lineTo(px, py);
            }
        }
        path.close();
        canvas.drawPath(path, paint);

        // Each dot is painted white first and then outlined over it, at a fixed 5 px radius that
        // does not scale with the view.
        for (float[] aP : p) {
            canvas.drawCircle(aP[0], aP[1], 5, mPointPaint2);
            canvas.drawCircle(aP[0], aP[1], 5, mPointPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = (getWidth() < getHeight() ? getWidth() : getHeight());

        // 计算半径
        float r = width * 0.5f;
        canvas.save();
        canvas.translate((getWidth() - width) / 2f, (getHeight() - width) / 2f);
        if (mShowBg) {
            if (mBgStyle == IMG) {
                // Passing 1.1r as y makes the bitmap box 2.2r tall, so the image is centred 0.1r
                // below the chart centre.
                drawBgImg(canvas, r, r * 1.1f);
            } else {
                drawBgRound(canvas, r, r, r);
            }
            drawBg(canvas, r, r, r);
        }
        // 0.265 of the width is 0.53r, so a vertex at mMaxVal lands just inside the 0.55r that the
        // scaled spokes reach.
        drawAttributes(canvas, width * 0.265f, r, r);
        canvas.restore();
    }
}
