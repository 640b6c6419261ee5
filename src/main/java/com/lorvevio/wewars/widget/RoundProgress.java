/*
 * Draws a circular progress indicator inside the largest centered square of the view, either as a
 * pie slice or as a ring with rounded ends. onDraw works out the radius and center.
 * drawRoundProgress then builds a fresh Paint from the color, the optional shader and the shadow
 * settings, and one of the two mode painters turns mProgress into a Path. Each setter calls
 * invalidate only when its value changes, so the next onDraw picks the new value up. XML
 * attributes are read once in the constructor and fall back to the field defaults.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

/**
 * Graphic of progress rounded  进度条       刻度
 */
public class RoundProgress
        extends View
{

    /**
     * Display mode
     */
    public static enum DisplayMode
    {
        /**
         * Fan-shaped
         */
        MODE_FANNED,
        /**
         * Hollow
         */
        MODE_HOLLOW_CIRCLE
    }

    /**
     * ShaderSupprt
     */
    public static interface IShaderSupport
    {
        /**
         * Called on every draw with the current radius and center in the translated canvas, so an
         * implementation can size a gradient or bitmap to the circle; the returned shader takes
         * the place of the flat fill color.
         */
        public Shader getShader(float r, float cx, float cy);
    }

    public RoundProgress(Context context)
    {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Field initializers have already run by this point, so each attribute read below falls
        // back to the field's current default.
        setCustomAttributes(attrs);
        initialization();	// 初始化设置
    }

    /**
     * 读取自定义属性设置
     * @param attrs 属性设置
     */
    private void setCustomAttributes(AttributeSet attrs)
    {
        if (attrs == null) return;

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.roundprogress);	// 取得自定义属性集

        int backgroundImageId = array.getResourceId(R.styleable.roundprogress_progress_round_image, 0);

        // 读取属性
        float progress = array.getFloat(R.styleable.roundprogress_progress_round_value, mProgress);
        // The attribute is given in degrees and stored in radians; the fallback converts the
        // default 1.5π back to 270 degrees, which is the top of the circle because screen y grows
        // downward.
        mStartRadian = (float) Math.toRadians(array.getFloat(R.styleable.roundprogress_progress_round_start_angle, radtoangle(mStartRadian)));
        mClipRatio = array.getFloat(R.styleable.roundprogress_progress_round_clip_ratio, mClipRatio);
        mScale = array.getFloat(R.styleable.roundprogress_progress_round_scale, mScale);
        mBackgroundColor = array.getColor(R.styleable.roundprogress_progress_round_background_color, mBackgroundColor);
        // When attributes are present but this one is missing, 0 selects MODE_FANNED, unlike the
        // MODE_HOLLOW_CIRCLE default that the one-argument constructor keeps; any number other
        // than 0 or 1 leaves the mode unchanged.
        int displayMode = array.getInt(R.styleable.roundprogress_progress_round_display_mode, 0);

        if (backgroundImageId != 0)
            setBackgroundImage(BitmapFactory.decodeResource(getResources(), backgroundImageId));

        // 选择显示模式
        if (displayMode == 0)
            mDisplayMode = DisplayMode.MODE_FANNED;
        else if (displayMode == 1)
            mDisplayMode = DisplayMode.MODE_HOLLOW_CIRCLE;

        // Routed through setProgress so the attribute value is clamped to 0..1 like any value set
        // at runtime.
        setProgress(progress);	// 设置新的进度

        array.recycle();	// 回收属性组
    }

    /**
     * 各种初始化设置
     */
    private void initialization()
    {
    }

    /**
     * 百分比基础设置
     */
    protected float mProgress = 0;
    // 进度值 0 ~ 1
    protected float mStartRadian = (float) (Math.PI * 1.5);	// 开始的位置
    /**
     * Ring thickness as a fraction of the radius; the hollow painter derives the cap radius from
     * it.
     */
    protected float mClipRatio = 0.17f;		// 截取圆之间的比例
    protected float mScale = 1.0f;			// 缩放
    protected int mBackgroundColor = 0xffff0000;
    protected DisplayMode mDisplayMode = DisplayMode.MODE_HOLLOW_CIRCLE;
    protected IShaderSupport mSS = null;
    /**
     * 绘制效果
     */
    protected void drawRoundProgress(Canvas canvas, float r, float cx, float cy)
    {
        // A new Paint on each draw means the STROKE style that the hollow mode sets for a full
        // ring never carries into the next frame.
        Paint p = new Paint();
        p.setAntiAlias(true);

        p.setStyle(Paint.Style.FILL);
        p.setColor(mBackgroundColor);

        // 设置渲染
        Shader shader = null;
        if (mSS != null)
        {
            // When a shader is present it replaces the flat color; if that shader is a
            // BitmapShader, the shadow below is not applied.
            shader = mSS.getShader(r, cx, cy);
            p.setShader(shader);
        }

        // 设置阴影
        if (_isShodow && !(shader instanceof BitmapShader))
            p.setShadowLayer(_shodowRadius, _shodowOffsetX, _shodowOffsetY, _shodowColor);

        switch (mDisplayMode)
        {
            case MODE_FANNED:	// 扇形
                drawRoundProgressWithModeFanned(canvas, r, cx, cy, p, mProgress);
                break;
            case MODE_HOLLOW_CIRCLE:	// 空心圆
                drawRoundProgressWithModeHollowCircle(canvas, r, cx, cy, p, mProgress);
                break;
            default:
                break;
        }
    }

    /**
     * 绘制
     * @param canvas 画布
     * @param r 半径
     * @param cx 圆心（X）
     * @param cy 圆心（Y）
     * @param p 绘制工具
     * @param progress 进度
     */
    private void drawRoundProgressWithModeFanned(Canvas canvas, float r, float cx, float cy, Paint p, float progress)
    {
        // At exactly 1 a full circle is drawn directly rather than built as a 360-degree arc path.
        if (progress == 1)	// 进度 100%
        {
            canvas.drawCircle(cx, cy, r, p);
        }
        else	// 普通
        {
            float arcX = (float) (r * Math.cos(mStartRadian) + cx);	// 圆弧 X
            float arcY = (float) (r * Math.sin(mStartRadian) + cy);	// 圆弧 Y
            // 扇形
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);	// 圆弧范围
            Path path = new Path();
            path.moveTo(cx, cy);
            path.lineTo(arcX, arcY);
            // Sweep is progress × 360 degrees, clockwise on screen from the start angle; for
            // example, 0.25 from the default 270 degrees ends at 0 degrees, the right-hand side,
            // giving a quarter pie.
            path.arcTo(oval, radtoangle(mStartRadian), radtoangle(progress / 1 * (float) Math.PI * 2));
            path.lineTo(cx, cy);
            path.close();
            canvas.drawPath(path, p);
        }
    }

    /**
     * 绘制 空心圆
     * @param canvas
     * @param r
     * @param cx
     * @param cy
     * @param p
     * @param progress
     */
    private void drawRoundProgressWithModeHollowCircle(Canvas canvas, float r, float cx, float cy, Paint p, float progress)
    {
        progress = Math.max(Math.min(progress, 1), 0);	// 进度范围定位在 0 到 1 间
        // c is half the ring thickness and also the radius of the rounded end caps; with r = 100
        // and the default ratio 0.17, c = 8.5, the inner radius dstR = 83, and the cap centers lie
        // on radius 91.5.
        float c = r * mClipRatio * 0.5f;	// 截取圆半径

        float dstR = r - c * 2;	// 内圆半径
        // This is the angle each cap bulges past the straight part, here atan2(8.5, 108.5) ≈ 0.078
        // rad; D is what remains of the full sweep once both caps are taken out.
        float dstIr = (float) Math.atan2(c, r + c);	// 内圆与截取圆形成的弧度
        float D = (float) Math.PI * progress * 2 - dstIr * 2;

        // Small progress makes D negative: 0.01 of a turn is about 0.063 rad against 0.156 rad for
        // the two caps, so D is clamped to 0 and only the caps are drawn.
        if (D <= 0) D = 0;

        // 截取圆
        Path ringPath = new Path();

        // A full ring is drawn as one stroked circle of width 2c on radius dstR + c, which covers
        // exactly dstR to r, with no caps meeting at a seam.
        if (progress == 1)
        {
            // 绘制特殊半径
            p.setStrokeWidth(c * 2);
            p.setStyle(Paint.Style.STROKE);

            ringPath.addCircle(cx, cy, dstR + c, Path.Direction.CW);
        }
        else
        {
            // 内圆
            ringPath.arcTo(new RectF(cx - dstR, cy - dstR, 2 * dstR + cx - dstR, 2 * dstR + cy - dstR), radtoangle(mStartRadian + dstIr), radtoangle(D));

            // 截取圆
            double d = mStartRadian + D + dstIr;
            // After the inner edge is traced forward, the outline turns around a semicircular cap
            // whose center sits on radius dstR + c at the far end angle, runs back along the outer
            // edge, and turns around a second cap at the start.
            float dscx = (float) (Math.cos(d) * (dstR + c)) + cx;
            float dscy = (float) (Math.sin(d) * (dstR + c)) + cy;

            // Each arcTo first joins the path's last point to the arc start with a straight
            // segment, so the four pieces connect into one contour that close then seals.
            ringPath.arcTo(new RectF(dscx - c, dscy - c, dscx + c, dscy + c), Math.abs(180 - radtoangle(mStartRadian + dstIr + D)), -180);

            // 外圆
            ringPath.arcTo(new RectF(cx - r, cy - r, cx - r + r * 2, cy - r + r * 2), radtoangle(mStartRadian + D + dstIr), -radtoangle(D));

            // 截取圆
            d = mStartRadian + dstIr;
            dscx = (float) (Math.cos(d) * (dstR + c)) + cx;
            dscy = (float) (Math.sin(d) * (dstR + c)) + cy;

            ringPath.arcTo(new RectF(dscx - c, dscy - c, dscx + c, dscy + c), radtoangle(mStartRadian + dstIr), -180);

            ringPath.close();	// 闭合
        }

        canvas.save();

        canvas.drawPath(ringPath, p);

        canvas.restore();
    }

    /**
     * Path.arcTo and RectF arcs take degrees, while the fields hold radians.
     */
    private float radtoangle(float rad)
    {
        return (float) Math.toDegrees(rad);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();

        // Working in the largest centered square keeps the circle round in a view that isn't
        // square; for example, 200 × 100 gives min 100, a shift of (50, 0), a center at (50, 50)
        // and r = 50 × mScale.
        float min = Math.min(width, height);	// 取最小值
        float r = min * 0.5f * mScale;

        // 进行缩放绘制
        canvas.save();

        // 移动画布
        canvas.translate((width - min) * 0.5f, (height - min) * 0.5f);

        drawRoundProgress(canvas, r, min * 0.5f, min * 0.5f);

        canvas.restore();
    }

    /**
     * 取得进度
     */
    public float getProgress()
    {
        return mProgress;
    }

    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(float progress)
    {
        if (mProgress != progress)
        {
            // Clamped to 0..1, so neither painter sees more than one full turn.
            mProgress = Math.max(Math.min(progress, 1), 0f);    // 重新给定范围
            this.invalidate();    // 刷新视图
        }
    }

    /**
     * 设置背景图片
     * @param bitmap
     */
    public void setBackgroundImage(final Bitmap bitmap)
    {
        // The shader is built on the first draw and then cached, so the scale that stretches the
        // bitmap over a 2r square keeps the radius of that first draw.
        setShaderSupprt(new IShaderSupport()
        {
            private BitmapShader shader = null;

            @Override
            public Shader getShader(float r, float cx, float cy)
            {
                if (shader != null) return shader;

                shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                Matrix m = new Matrix();
                m.setScale(r * 2 / bitmap.getWidth(), r * 2 / bitmap.getHeight());
                m.postTranslate(cx - r, cx - r);

                shader.setLocalMatrix(m);

                return shader;
            }
        });
    }

    /**
     * 取得背景颜色
     * @return
     */
    public int getBackgroundColor()
    {
        return mBackgroundColor;
    }

    /**
     * 设置背景颜色
     * @param color
     */
    @Override
    public void setBackgroundColor(int color)
    {
        // The view's own background changes too; mBackgroundColor separately fills the progress
        // shape when no shader is set.
        super.setBackgroundColor(color);

        if (mBackgroundColor != color)
        {
            mBackgroundColor = color;
            this.invalidate();
        }
    }

    /**
     * 阴影设置
     */
    private int _shodowColor = 0;
    private float _shodowRadius;
    private float _shodowOffsetX;
    private float _shodowOffsetY = 0;
    private boolean _isShodow = false;

    /**
     * 设置阴影层
     * @param radius 阴影半径
     * @param dx 偏移（X）
     * @param dy 偏移（Y）
     * @param shadowColor 阴影颜色
     */
    public void setShodowLayer(float radius, float dx, float dy, int shadowColor)
    {
        // Skips the redraw only when a shadow is already on with identical parameters.
        if (_isShodow && _shodowRadius == radius && _shodowOffsetX == dx && _shodowOffsetY == dy && _shodowColor == shadowColor)
            return;

        _shodowRadius = radius;
        _shodowOffsetX = dx;
        _shodowOffsetY = dy;
        _shodowColor = shadowColor;

        // 设置操作
        _isShodow = true;
        // 更新样式
        this.invalidate();
    }

    /**
     * 移除阴影层
     */
    public void removeShodowLayer()
    {
        boolean isShodow = _isShodow;
        _isShodow = false;

        if (isShodow) this.invalidate();
    }

    /**
     * 取得开始的坐标弧度
     */
    public float getStartRadian()
    {
        return mStartRadian;
    }

    /**
     * 设置开始的坐标弧度
     * @param rad 弧度
     */
    public void setStartRadian(float rad)
    {
        // Takes radians, unlike the start-angle XML attribute, which is in degrees.
        if (mStartRadian != rad)
        {
            mStartRadian = rad;
            this.invalidate();
        }
    }

    /**
     * 取得截取圆之间的比例（半径比）
     */
    public float getClipRatio()
    {
        return mClipRatio;
    }

    /**
     * 设置截取圆之间的比例（半径比）
     * @param rd 半径比
     */
    public void setClipRatio(float rd)
    {
        mClipRatio = rd;
    }

    /**
     * 取得显示模式
     */
    public DisplayMode getDisplayMode()
    {
        return mDisplayMode;
    }

    /**
     * 设置显示模式
     * @param mode 显示模式
     */
    public void setDisplayMode(DisplayMode mode)
    {
        if (mDisplayMode != mode)
        {
            mDisplayMode = mode;
            this.invalidate();
        }
    }

    /**
     * 取得缩放
     * @return
     */
    public float getScale()
    {
        return mScale;
    }

    /**
     * 设置缩放
     * @param scale 缩放
     */
    public void setScale(float scale)
    {
        if (mScale != scale)
        {
            mScale = scale;
            this.invalidate();
        }
    }

    /**
     * 取得渐变支持
     */
    public IShaderSupport getShaderSupprt()
    {
        return mSS;
    }

    /**
     * 设置渐变支持
     * @param ss 渐变支持
     */
    public void setShaderSupprt(IShaderSupport ss)
    {
        if (mSS != ss)
        {
            mSS = ss;
            this.invalidate();
        }
    }

}
