/*
 * Draws one string bent along a circle centered in the largest square of the view.
 * setCustomAttributes fills the fields, and refreshStyle copies the text size and color into the
 * shared Paint. onDraw rotates the canvas so the text is centered on mRotate, then drawTexts lays
 * it on a circular path. Setters that affect the Paint go through refreshStyle; the others only
 * invalidate.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lorvevio.wewars.R;

/**
 * A round text  小圈
 */
public class RoundText
        extends View
{

    public RoundText(Context context)
    {
        this(context, null);
    }

    public RoundText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setCustomAttributes(attrs);
        refreshStyle();
    }

    /**
     * 自定义属性
     * @param attrs 属性设置
     */
    private void setCustomAttributes(AttributeSet attrs)
    {
        // The 10sp default is set before the null check, so views created in code also get a size.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getContext().getResources().getDisplayMetrics());

        if (attrs == null) return;

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.roundtext);

        // 读取属性
        mText = array.getString(R.styleable.roundtext_text);
        mColor = array.getColor(R.styleable.roundtext_color, mColor);
        mTextSize = array.getDimension(R.styleable.roundtext_text_size, mTextSize);
        mScale = array.getFloat(R.styleable.roundtext_scale, mScale);
        mRotate = array.getFloat(R.styleable.roundtext_rotate, mRotate);
        mIsReversal = array.getBoolean(R.styleable.roundtext_isReversal, false);

        array.recycle();	// 回收属性组
    }

    /**
     * 画笔
     */
    private Paint _paint;

    /**
     * 刷新样式
     */
    private void refreshStyle()
    {
        if (_paint == null)
            _paint = new Paint();

        _paint.setAntiAlias(true);
        _paint.setTextSize(mTextSize);
        _paint.setColor(mColor);

        this.invalidate();	// 重绘视图
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Nothing is drawn until some text is set.
        if (mText == null) return;

        int width = this.getWidth();
        int height = this.getHeight();

        float min = Math.min(width, height);	// 取最小值

        // 画布缩放等设置
        float dstX = min * 0.5f;
        float dstY = min * 0.5f;
        float dstR = min * 0.5f * mScale;

        canvas.save();

        // 移到中心
        canvas.translate((width - min) * 0.5f, (height - min) * 0.5f);

        // 进行旋转设置
        // 求到字符串一半的角度
        float ht = _paint.measureText(mText) / (dstR - mTextSize);
        // Text width divided by the path radius is the arc the text covers, in radians; for
        // example, width 60 on radius 100 − 20 gives 0.75 rad ≈ 43°, half is 21.5°, and rotating
        // by mRotate − 21.5 centers the text on mRotate. Reversed text runs the other way, so the
        // sign flips.
        ht = (float) Math.toDegrees(ht) / 2;	// 取角度的一半
        ht = mIsReversal ? -ht : ht;

        canvas.rotate(mRotate - ht, dstX, dstY);

        drawTexts(canvas, dstR, dstX, dstY);

        canvas.restore();
    }

    /**
     * 绘制文本
     * @param canvas 画布
     * @param r 半径
     * @param cx 圆心（X）
     * @param cy 圆心（Y）
     */
    private void drawTexts(Canvas canvas, float r, float cx, float cy)
    {
        Path path = new Path();

        Rect bounds = new Rect();
        _paint.getTextBounds(mText, 0, mText.length(), bounds);	// 文本范围

        float x = 0;

        if (mIsReversal)	// 反转
        {
            // vOffset moves the baseline off the circle: with a text height of 20 and
            // bounds.bottom of 5 it is 25 here and −15 in the other branch. Because the path
            // direction flips too, both place the glyphs between half and one and a half text
            // heights from the circle, on the same side.
            x = bounds.height() - bounds.bottom + bounds.height() / 2;

            // 绘制路径
            path.addCircle(cx, cy, r - mTextSize, Path.Direction.CCW);

        }
        else
        {
            x = -bounds.bottom - bounds.height() / 2;

            // 绘制路径
            path.addCircle(cx, cy, r - mTextSize, Path.Direction.CW);
        }

        // 绘制文本
        canvas.drawTextOnPath(mText, path, 0, x, _paint);
    }

    /**
     * 设置属性相关...
     */
    private String mText;
    private int mColor = 0xff000000;
    private float mScale = 1.0f;
    private float mTextSize;
    private float mRotate = 0;
    private boolean mIsReversal = false;

    public String getText()
    {
        return mText;
    }

    public void setText(String value)
    {
        if (mText != value)
        {
            mText = value;
            this.invalidate();
        }
    }

    public int getColor()
    {
        return mColor;
    }

    public void setColor(int value)
    {
        if (mColor != value)
        {
            // Color and size live in the Paint, so these setters rebuild it through refreshStyle;
            // text, scale, rotation and direction need only invalidate.
            mColor = value;
            // 刷新
            refreshStyle();
        }
    }

    public float getScale()
    {
        return mScale;
    }

    public void setScale(float value)
    {
        if (mScale != value)
        {
            mScale = value;
            this.invalidate();
        }
    }

    public float getTextSize()
    {
        return mTextSize;
    }

    public void setTextSize(float value)
    {
        if (mTextSize != value)
        {
            mTextSize = value;
            // 刷新
            refreshStyle();
        }
    }

    public float getRotate()
    {
        return mRotate;
    }

    public void setRotate(float value)
    {
        if (mRotate != value)
        {
            mRotate = value;
            this.invalidate();
        }
    }

    public boolean isIsReversal()
    {
        return mIsReversal;
    }

    public void setIsReversal(boolean value)
    {
        if (mIsReversal != value)
        {
            mIsReversal = value;
            this.invalidate();
        }
    }

}
