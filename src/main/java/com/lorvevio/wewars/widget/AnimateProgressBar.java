/*
 * Shows a fraction from 0 to 1 as a horizontal bar or as a ring starting at twelve o'clock, with
 * optional centred text on the ring. setProgress animates toward a value and setClock fills from
 * empty over a given time; each schedules a java.util.Timer task that steps mProgress every 16 ms
 * and calls postInvalidate, so onDraw repaints on the UI thread. Each of these calls cancels the
 * running Timer and starts a new one, so the previous animation stops.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorvevio.wewars.R;

import java.util.Timer;
import java.util.TimerTask;

public class AnimateProgressBar extends View {

    public final static int NORMAL = 0;
    public final static int ROUND = 1;
    private int mBarStyle = NORMAL;

    private Paint mTintPaint;
    private Paint mTrackTintPaint;
    private Paint mBgPaint;
    private Paint mTextPaint;
    private long mAnimationInterval = 16;
    private Timer mTimer;

    private float mProgress = 0.5f;

    //圆形进度条的宽度
    private int mWidth = 10;

    /**
     * Field initialisers run after the View constructor has returned, so getResources() works
     * here; setCustomAttributes then overrides these defaults from XML.
     */
    private int mTintColor = getResources().getColor(R.color.main_color);     //进度条的颜色
    private int mTrackTintColor = getResources().getColor(R.color.main_color2);   //剩余进度条的颜色
    private int mTextColor = getResources().getColor(R.color.title_color5);   //文字的颜色
    private int mBgColor = getResources().getColor(R.color.bg_color3);    //进度条的背景颜色

    private String mText;

    public AnimateProgressBar(Context context) {
        this(context, null);
    }

    public AnimateProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomAttributes(attrs);
        mTintPaint = new Paint();
        mTintPaint.setAntiAlias(true);
        mTintPaint.setColor(mTintColor);
        mTrackTintPaint = new Paint();
        mTrackTintPaint.setAntiAlias(true);
        mTrackTintPaint.setColor(mTrackTintColor);
        mBgPaint = new Paint();
        mBgPaint.setColor(mBgColor);
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTimer = new Timer(true);

        // Must follow the paint creation above, since it configures those paints, and it uses
        // mWidth, already read from XML, as the ring stroke width.
        setBarStyle(mBarStyle);
    }

    public void setText(String text) {
        this.mText = text;
    }

    private void setCustomAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.animateprogressbar);
            mTintColor = a.getColor(R.styleable.animateprogressbar_tint_color, mTintColor);
            mTrackTintColor = a.getColor(R.styleable.animateprogressbar_track_tint_color, mTrackTintColor);
            mBgColor = a.getColor(R.styleable.animateprogressbar_bar_bg_color, mBgColor);
            mBarStyle = a.getInt(R.styleable.animateprogressbar_bar_style, NORMAL);
            mWidth = a.getDimensionPixelSize(R.styleable.animateprogressbar_bar_width, mWidth);
            mProgress = a.getFloat(R.styleable.animateprogressbar_bar_progress, mProgress);
            a.recycle();
        }
    }

    public void setBarStyle(int style) {
        mBarStyle = style;
        if (mBarStyle == NORMAL) {
            mTintPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mTrackTintPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            mTintPaint.setStyle(Paint.Style.STROKE);
            mTintPaint.setStrokeWidth(mWidth);
            mTrackTintPaint.setStyle(Paint.Style.STROKE);
            mTrackTintPaint.setStrokeWidth(mWidth);
        }
    }

    public void setTintColor(int color) {
        mTintPaint.setColor(color);
    }


    public void setTrackTintColor(int color) {
        mTrackTintPaint.setColor(color);
    }

    public synchronized void setProgress(final float progress) {
        if (progress != mProgress && !Float.isNaN(progress)) {
            // Only the upper end is clamped, and the raw value is what the check above compares,
            // so asking for 1.5 while already at 1.0 restarts the timer, which settles on 1.0 at
            // the first tick.
            float target = progress > 1.0f ? 1.0f : progress;
            float distance = target - mProgress;
            // 分 60 步完成动画
            final float rawStep = distance / 60.0f;
            // Example: 0.5 to 0.8 gives step 0.005 and reaches 0.8 in 60 ticks, about 0.96 s; 0.5
            // to 0.53 gives raw step 0.0005, raised to 0.001, so 30 ticks. Moving down gives a
            // negative raw step, so step becomes 0.001 and the first tick's check passes at once:
            // decreases jump straight to the target.
            final float step = rawStep < 0.001 ? 0.001f : rawStep;
            // A cancelled java.util.Timer cannot schedule new tasks, so a fresh one replaces it.
            mTimer.cancel();
            mTimer = new Timer(true);
            // The task holds the timer it was scheduled on, so on finishing it stops that timer
            // and not a newer one that a later call has stored in mTimer.
            final Timer timer = mTimer;
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (target <= mProgress + step) {
                        mProgress = target;
                        timer.cancel();
                        timer.purge();
                    } else {
                        mProgress = mProgress + step;
                    }
                    postInvalidate();
                }
            };
            mTimer.schedule(task, 0, mAnimationInterval);
        }
    }

    /**
     * time is in milliseconds. For 3000 there are 187.5 ticks and step is about 0.00533, so the
     * bar is full after 188 ticks, about 3 s, with the first tick one interval after scheduling;
     * time 0 gives an infinite step that finishes on the first tick.
     */
    public synchronized void setClock(final int time, final TimerCallback callback) {
        mTimer.cancel();
        mTimer = new Timer(true);
        mProgress = 0;
        postInvalidate();

        final float period = (float) time / mAnimationInterval;
        final float step = 1.0f / period;
        final Timer timer = mTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (1.0f <= mProgress + step) {
                    mProgress = 1.0f;
                    timer.cancel();
                    timer.purge();
                    // timeEnd runs on the timer's background thread, so a callback that changes
                    // views has to hand that work to the UI thread.
                    if (callback != null)
                        callback.timeEnd();

                } else {
                    mProgress = mProgress + step;
                }
                postInvalidate();
            }
        };
        mTimer.schedule(task, mAnimationInterval, mAnimationInterval);
    }

    private void drawNormal(Canvas canvas, int width, int height) {
        int progressWidth = (int) Math.ceil(width * mProgress);
        canvas.drawRect(0, 0, progressWidth, height, mTintPaint);
        canvas.drawRect(progressWidth, 0, width, height, mTrackTintPaint);
    }

    private void drawRound(Canvas canvas, int width) {
        RectF arcRectF = new RectF(0, 0, width, width);
        float progress = mProgress * 360f;
        // mBgPaint fills, so this full 360-degree arc paints a solid disc behind the two stroked
        // arcs.
        canvas.drawArc(arcRectF, 0, 360, false, mBgPaint); //内核
        // -90 degrees is twelve o'clock and sweeps go clockwise; at progress 0.25 the tint spans
        // -90 to 0 and the track covers the other 270 degrees.
        canvas.drawArc(arcRectF, -90, progress, false, mTintPaint); //进度条
        canvas.drawArc(arcRectF, -90 + progress, 360 - progress, false, mTrackTintPaint); //非进度条
    }

    private void drawText(Canvas canvas, String text, int width) {
        mTextPaint.setTextSize(width * 0.6f);
        float xOffset = (width - mTextPaint.measureText(text)) / 2;
        float yOffset = width * 1.4f / 2;
        canvas.drawText(text, xOffset, yOffset, mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBarStyle == NORMAL) {
            drawNormal(canvas, getWidth(), getHeight());
        } else {
            // The side is the smaller dimension minus the stroke width, because a stroke extends
            // half its width outside its path. A 200 by 150 view with mWidth 10 gives side 140,
            // translated by (30, 5), so the stroke's outer edge just meets the top and bottom.
            int width = getWidth() > getHeight() ? getHeight() : getWidth();
            width -= mWidth;
            canvas.save();
            canvas.translate((getWidth() - width) / 2f, (getHeight() - width) / 2f);
            drawRound(canvas, width);
            if (mText != null)
                drawText(canvas, mText, width);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view that leaves its window stops its animation thread; setProgress and setClock
        // start a fresh one.
        mTimer.cancel();
        super.onDetachedFromWindow();
    }

    public interface TimerCallback {
        public void timeEnd();
    }

}
