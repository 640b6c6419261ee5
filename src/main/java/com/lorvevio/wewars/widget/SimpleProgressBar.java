/*
 * Draws a horizontal progress track across the vertical middle of the view, with a round thumb at
 * the progress point. The constructor reads colors and sizes from attributes, initialization
 * creates the three Paints, and refreshStyle copies the fields into them. onDraw then paints the
 * full track, the filled part and the thumb. Style setters go back through refreshStyle, while
 * setProgress only invalidates.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

public class SimpleProgressBar
        extends View
{

    public SimpleProgressBar(Context context)
    {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setCustomAttributes(attrs);
        // Must run after setCustomAttributes, because refreshStyle styles the paints from the
        // fields read there.
        initialization();	// 初始化设置
    }

    /**
     * 读取自定义属性设置
     */
    private void setCustomAttributes(AttributeSet attrs)
    {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleProgressBar);

        // 读取属性
        mBackgroundColor = array.getColor(R.styleable.SimpleProgressBar_spb_backgroundColor, getResources().getColor(R.color.title_color4));
        mProgressColor = array.getColor(R.styleable.SimpleProgressBar_spb_progressColor, getResources().getColor(R.color.main_color));
        mPointContentColor = array.getColor(R.styleable.SimpleProgressBar_spb_pointContentColor, getResources().getColor(R.color.white_color)); //白色
        // Thickness and radius are read as plain floats and used as pixels, with no density
        // scaling.
        mLineThickness = array.getFloat(R.styleable.SimpleProgressBar_spb_lineThickness, 1.5f);
        mPointRadius = array.getFloat(R.styleable.SimpleProgressBar_spb_pointRadius, 8);
        mProgress = array.getFloat(R.styleable.SimpleProgressBar_spb_progress, 0);

        array.recycle();
    }

    private void initialization()
    {
        _backgroundLinePaint = new Paint();
        _progressLinePaint = new Paint();
        _progressPointContentPaint = new Paint();

        _backgroundLinePaint.setStyle(Paint.Style.STROKE);
        _backgroundLinePaint.setAntiAlias(true);

        _progressLinePaint.setStyle(Paint.Style.STROKE);
        _progressLinePaint.setAntiAlias(true);

        _progressPointContentPaint.setStyle(Paint.Style.FILL);
        _progressPointContentPaint.setAntiAlias(true);

        refreshStyle();
    }

    /**
     * 刷新样式
     */
    private void refreshStyle()
    {
        _backgroundLinePaint.setStrokeWidth(mLineThickness);
        _backgroundLinePaint.setColor(mBackgroundColor);

        _progressLinePaint.setStrokeWidth(mLineThickness);
        _progressLinePaint.setColor(mProgressColor);

        _progressPointContentPaint.setColor(mPointContentColor);

        // 更新
        this.invalidate();
    }

    /**
     * 绘制Line
     *
     * @param canvas
     * @param p
     * @param x
     * @param y
     */
    private void drawLine(Canvas canvas, Paint p, float x, float y)
    {
        // x is the end point measured from the left edge, so the same helper draws both the whole
        // track and the filled part.
        canvas.drawLine(0, y, x, y, p);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getWidth();
        float y = this.getHeight() * 0.5f;

        // background line
        drawLine(canvas, _backgroundLinePaint, width, y);
        // progress line
        drawLine(canvas, _progressLinePaint, mProgress * width, y);

        // point绘制
        float edge = mPointRadius + this.mLineThickness * 0.5f;	// 相对于X轴的

        // The thumb is kept fully inside the view: with width 200, radius 8 and thickness 1.5,
        // edge is 8.75, so progress 0 puts it at 8.75, 0.5 at 100 and 1 at 191.25, even though the
        // filled line runs from 0 to mProgress × width.
        float x = Math.max(edge, mProgress * width); // 拿到较大的值
        x = Math.min(x, width - edge);	// 拿到较小的值（具体看图像）

        // The thumb is filled with the content color first, then outlined in the progress color on
        // top.
        canvas.drawCircle(x, y, mPointRadius, _progressPointContentPaint);
        canvas.drawCircle(x, y, mPointRadius, _progressLinePaint);
    }

    private int mBackgroundColor = 0;
    private int mProgressColor = 0;
    private int mPointContentColor = 0;

    private float mLineThickness = 0;	// 线的厚度
    private float mPointRadius = 0;
    private float mProgress = 0;	// 0 ~ 1

    private Paint _backgroundLinePaint = null;
    private Paint _progressLinePaint = null;
    private Paint _progressPointContentPaint = null;

    public int getBackgroundColor()
    {
        return mBackgroundColor;
    }

    /**
     * Overrides View's method without calling super, so it recolors only the track line and not
     * the view background.
     */
    @Override
    public void setBackgroundColor(int value)
    {
        if (value == mBackgroundColor)
            return;

        mBackgroundColor = value;
        // 更新
        refreshStyle();
    }

    public int getProgressColor()
    {
        return mProgressColor;
    }

    public void setProgressColor(int value)
    {
        if (value == mProgressColor)
            return;

        mProgressColor = value;
        // 更新
        refreshStyle();
    }

    public int getPointContentColor()
    {
        return mPointContentColor;
    }

    public void setPointContentColor(int value)
    {
        if (value == mPointContentColor)
            return;

        mPointContentColor = value;
        // 更新
        refreshStyle();
    }

    public float getLineThickness()
    {
        return mLineThickness;
    }

    public void setLineThickness(float value)
    {
        if (value == mLineThickness)
            return;

        mLineThickness = value;
        // 更新
        refreshStyle();
    }

    public float getPointRadius()
    {
        return mPointRadius;
    }

    public void setPointRadius(float value)
    {
        if (value == mPointRadius)
            return;

        mPointRadius = value;
        // 更新
        refreshStyle();
    }

    public float getProgress()
    {
        return mProgress;
    }

    /**
     * Stored as given; onDraw scales it by the width and clamps only the thumb position.
     */
    public void setProgress(float value)
    {
        if (value == mProgress)
            return;

        mProgress = value;
        // 更新
        this.invalidate();
    }

}
