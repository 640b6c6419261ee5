/*
 * Combines a hexagon attribute chart and a ring progress into one view, and plays a chained intro
 * animation over them. setAttributes clamps six attribute values into 100..mMaxVal and stores them
 * with the mental value and its limit, which the animation frames later read. play zeroes the
 * hexagon, then startMovie runs one ValueAnimator per phase, and each animator's end callback
 * calls startMovie again, with getNextPhase walking _playOrder from the hexagon growth to the ring
 * fill. When the order runs out, the playing flag is cleared and the listener gets
 * onAnimationComplete with the full mental value.
 */
package com.lorvevio.wewars.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvevio.wewars.R;

import java.util.HashMap;

/**
 * 首页内六边形攻防等特征值表盘和中间圆环进度组合控件
 */
public class HomeAttributeView extends LinearLayout implements IPlayAnimation {
    // 内容View 六边形与圆环
    private View mContentView;
    // 六边形
    private AttributeViewNew mAttributeView;
    // 圆环
    private RoundProgress mMentalrogress;

    /**
     * Optional callback that gets the animated ring value on each frame of the ring phase and the
     * full mental value when the sequence ends.
     */
    private AttributeViewNew.OnAnimationChangeListener mAnimationChangeListener = null;

    // 计算值
    protected float mCalculation = 100;
    // 准确度
    protected float mAccuracy = 100;
    /**
     * Each attribute starts at 100, the lower clamp bound used by setAttributes.
     */
    protected float mOutsight = 100;
    protected float mMemory = 100;
    protected float mSpeed = 100;
    protected float mJudgment = 100;
    // 最大特征值
    protected float mMaxVal = 1000;
    // 心理值
    protected float mMental = 0;
    // 心理值上限
    protected float mMentalLimit = 0;

    /**
     * Maps each phase to its duration in milliseconds and is built on the first play; the values
     * are boxed Integers that startMovie unboxes.
     */
    private HashMap<Phase, Object> _movieConfig;
    /**
     * Guards play so that a call while the sequence runs is ignored; it is cleared only when
     * getNextPhase returns PHASE_NONE.
     */
    private boolean _isPlaying = false;
    /**
     * PHASE_NONE both before the first play and after a finished sequence, so each new play starts
     * again from the front of _playOrder.
     */
    private Phase _playPhase = Phase.PHASE_NONE;
    /**
     * Only the phases listed here ever run, because getNextPhase returns nothing outside this
     * array except PHASE_NONE.
     */
    private Phase[] _playOrder = {
            Phase.PHASE_NONE
            , Phase.PHASE_HEXAGON
            , Phase.PHASE_ROUND
    };

    /**
     * 构造器(默认)
     *
     * @param context
     */
    public HomeAttributeView(Context context) {
        this(context, null);
    }

    /**
     * 构造器
     *
     * @param context
     * @param attrs
     */
    public HomeAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomAttributes(attrs);
        initialization();
        setSoundEffectsEnabled(false);
    }

    /**
     * 读取属性
     *
     * @param attrs
     */
    private void setCustomAttributes(AttributeSet attrs) {

    }

    /**
     * 初始化组件
     */
    private void initialization() {
        Context context = getContext();
        if (context != null) {
            // Inflated with a null parent, so the layout root's own layout_ attributes are not
            // applied; addView then gives it this LinearLayout's default params.
            mContentView = LayoutInflater.from(context).inflate(R.layout.component_home_center_attribute, null);
            addView(mContentView);

            // Looked up from this view rather than mContentView; this still resolves because the
            // inflated content is already a child.
            mAttributeView = (AttributeViewNew) findViewById(R.id.attr_mental);
            mMentalrogress = (RoundProgress) mContentView.findViewById(R.id.progress_mental);
        }
    }

    /**
     * 设置控件形值和心理值
     *
     * @param speed
     * @param judgment
     * @param calculation
     * @param accuracy
     * @param outsight
     * @param memory
     * @param pFlesh      心理值
     * @param mPFlesh     心理值上限
     */
    public void setAttributes(float speed, float judgment, float calculation, float accuracy, float outsight, float memory, float pFlesh, float mPFlesh) {
        // 最高1000 最低100
        mSpeed = Math.min(Math.max(speed, 100), mMaxVal);
        // Example: a judgment of 40 becomes 100, 1500 becomes mMaxVal (1000), and 620 stays 620;
        // these clamped copies are what the animation later scales.
        mJudgment = Math.min(Math.max(judgment, 100), mMaxVal);
        mCalculation = Math.min(Math.max(calculation, 100), mMaxVal);
        mAccuracy = Math.min(Math.max(accuracy, 100), mMaxVal);
        mOutsight = Math.min(Math.max(outsight, 100), mMaxVal);
        mMemory = Math.min(Math.max(memory, 100), mMaxVal);
        mMental = pFlesh;
        mMentalLimit = mPFlesh;

        mAttributeView.setAttributes(speed, judgment, calculation, accuracy, outsight, memory);
        // Progress is the fraction of the limit, e.g. 30 of 120 gives 0.25; because this is float
        // division, a limit of 0 yields Infinity or NaN rather than an exception.
        mMentalrogress.setProgress(pFlesh / mPFlesh);
    }

    @Override
    public void play() {
        if (_isPlaying == false) {
            _isPlaying = true;
            // The duration table is created once and kept for later plays.
            if (_movieConfig == null) {
                initConfig();
            }

            // Zeroing the chart first makes it grow from its center during the hexagon phase
            // instead of showing the final shape at once.
            mAttributeView.setAttributes(0, 0, 0, 0, 0, 0);
            startMovie();
        }
    }

    private void initConfig() {
        _movieConfig = new HashMap<Phase, Object>();
        _movieConfig.put(Phase.PHASE_SCALE, 500);
        _movieConfig.put(Phase.PHASE_HEXAGON, 500);
        _movieConfig.put(Phase.PHASE_ROUND, 1000);
    }

    private void startMovie() {
        // Advances the phase before reading it; on the first call this moves from PHASE_NONE to
        // PHASE_HEXAGON.
        _playPhase = getNextPhase();
        if (_playPhase == Phase.PHASE_NONE) {
            _isPlaying = false;
            // Redraws once after the last phase; the listener gets the unscaled mental value,
            // which matches the ring's final frame.
            invalidate();
            if (mAnimationChangeListener != null) {
                mAnimationChangeListener.onAnimationComplete(mMental);
            }
            return;
        }

        // 500 ms for the hexagon phase and 1000 ms for the ring phase.
        int timeMilliseconds = (int) _movieConfig.get(_playPhase);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(timeMilliseconds);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPercentage = (float) animation.getAnimatedValue();

                // Rebuilt from the clamped fields on every frame, so scaling during the hexagon
                // phase never changes the stored values.
                float[] scaleValues = new float[]{mSpeed, mJudgment, mCalculation, mAccuracy, mOutsight, mMemory};

                if (_playPhase == Phase.PHASE_SCALE) {
                    mAttributeView.setScaleX(currentPercentage);
                    mAttributeView.setScaleY(currentPercentage);
                    mMentalrogress.setVisibility(View.GONE);
                }
                if (_playPhase == Phase.PHASE_HEXAGON) {
                    // Every attribute grows linearly with the fraction, e.g. a speed of 600 is
                    // drawn as 300 halfway through the phase.
                    for (int i = 0; i < scaleValues.length; i++)
                        scaleValues[i] = scaleValues[i] * (currentPercentage);
                    mAttributeView.setAttributes(scaleValues[0], scaleValues[1], scaleValues[2], scaleValues[3], scaleValues[4], scaleValues[5]);
                    mMentalrogress.setVisibility(GONE);
                }
                if (_playPhase == Phase.PHASE_ROUND) {
                    // With a mental value of 60 and a limit of 120, the ring reaches 0.5 at the
                    // end, and the listener sees 30 halfway through.
                    float mentalValue = mMental * currentPercentage;
                    mMentalrogress.setVisibility(View.VISIBLE);
                    mMentalrogress.setProgress(mentalValue / mMentalLimit);
                    if (null != mAnimationChangeListener) {
                        mAnimationChangeListener.onUpdateValue(mentalValue);
                    }
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Chaining from the end callback runs the phases strictly one after another;
                // startMovie either picks the next phase or finishes.
                startMovie();
            }
        });
        animator.start();
    }


    /**
     * The loop stops one entry short of the end, so the last entry and any phase that is not
     * listed map to PHASE_NONE. Trace: NONE gives HEXAGON, HEXAGON gives ROUND, and ROUND gives
     * NONE.
     */
    private Phase getNextPhase() {
        int numberOfElements = _playOrder.length - 1;

        for (int i = 0; i < numberOfElements; ++i) {
            if (_playPhase == _playOrder[i]) {
                return _playOrder[i + 1];
            }
        }

        return Phase.PHASE_NONE;
    }

    private enum Phase {
        PHASE_NONE,
        PHASE_SCALE,
        PHASE_HEXAGON,
        PHASE_ROUND
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off, because every call site
     * checks for null.
     */
    public void setAnimationChangeListener(AttributeViewNew.OnAnimationChangeListener animationChangeListener) {
        mAnimationChangeListener = animationChangeListener;
    }
}
