/*
 * Shows experience progress within the current level as a digit image, a ring and a percentage
 * text. setExpValues stores the level start, current and next thresholds and draws them at once
 * through refreshDisplayContent, which every update path uses. play animates the current
 * experience from the level start up to the stored value over 700 ms, redrawing on each frame, and
 * ignores calls while an animation is running.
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
import android.widget.TextView;

import com.lorvevio.wewars.R;

/**
 * 首页等级信息控件
 */
public class HomeLevelView extends LinearLayout implements IPlayAnimation {
    // 经验值文本
    private ImageNumberView mExpNumber;
    // 升级百分比
    private TextView mUpgradeProgress;
    // 经验值的圆环进度
    private RoundProgress mRoundProgress;
    // 经验值
    private int mCurrentExpValue = 0;
    // 经验值
    private int mNextExpValue = 0;
    // 经验值
    private int mPreviousExpValue = 0;
    // 正在播放状态
    private boolean mIsPlaying = false;
    // 内容View
    private View mContentView = null;

    /**
     * 构造器(默认)
     *
     * @param context
     */
    public HomeLevelView(Context context) {
        this(context, null);
    }

    /**
     * 构造器
     *
     * @param context
     * @param attrs
     */
    public HomeLevelView(Context context, AttributeSet attrs) {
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
            mContentView = LayoutInflater.from(context).inflate(R.layout.component_home_center_level, null);
            addView(mContentView);
            // 经验值文本初始化
            mExpNumber = (ImageNumberView) mContentView.findViewById(R.id.home_center_number_exp);
            // 升级百分比
            mUpgradeProgress = (TextView) mContentView.findViewById(R.id.home_center_upgrade_progress);
            // 经验值的圆环进度
            mRoundProgress = (RoundProgress) mContentView.findViewById(R.id.home_center_exp_round_progress_exp);
        }
    }

    /**
     * 刷新UI
     *
     * @param currentExp  当前显示经验
     * @param nextExpNum  下一个等级经验
     * @param startExpNum 这一个等级总经验
     */
    private void refreshDisplayContent(float currentExp, float nextExpNum, float startExpNum) {
        // 等级进度文本经验
        mExpNumber.setNumber((int) (currentExp - startExpNum));
        // 百分比
        float currentPercentage = ((currentExp >= nextExpNum ? (nextExpNum) : currentExp) - startExpNum) / (nextExpNum - startExpNum);
        // 设置进度
        mRoundProgress.setProgress(currentPercentage);
        // 设置进度百分比
        String upgradeProgressText = getResources().getString(R.string.home_center_upgrade_progress, (int) (currentPercentage * 100));
        // Example: with a start of 1000, a next of 2000 and a current of 1500, the view shows 500,
        // a ring of 0.5 and 50 in the text. A current of 2500 shows 1500, but the percentage stops
        // at 1.0 because current is first limited to next. The percent value is truncated to an
        // int.
        mUpgradeProgress.setText(upgradeProgressText);
    }

    /**
     * 设置经验值
     *
     * @param currentExpNum  当前经验
     * @param nextExpNum     下一个等级的经验
     * @param startExpNum    本等级总经验
     */
    public void setExpValues(int currentExpNum, int nextExpNum, int startExpNum) {
        // These stored values are what play animates between and what the end-of-animation redraw
        // uses.
        mCurrentExpValue = currentExpNum;
        mNextExpValue = nextExpNum;
        mPreviousExpValue = startExpNum;

        // Draws the final state immediately, so the view is correct even if play is never called.
        refreshDisplayContent(currentExpNum, nextExpNum, startExpNum);
    }

    /**
     * 播放进度动画
     */
    @Override
    public void play() {
        // A call during an animation is ignored; mIsPlaying is cleared only in onAnimationEnd.
        if (mIsPlaying == false) {
            mIsPlaying = true;

            // Starting from the level's start experience makes the progress grow from an empty
            // ring up to the current value.
            ValueAnimator animator = ValueAnimator.ofFloat(mPreviousExpValue, mCurrentExpValue);
            animator.setDuration(700);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Float frames go through refreshDisplayContent, which truncates the displayed
                    // count to an int.
                    float currentExpNum = (float) (animation.getAnimatedValue());
                    refreshDisplayContent(currentExpNum, mNextExpValue, mPreviousExpValue);
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Redraws with the exact stored integers, so the final state does not depend
                    // on the animator's last float value.
                    refreshDisplayContent(mCurrentExpValue, mNextExpValue, mPreviousExpValue);
                    mIsPlaying = false;
                }
            });
            animator.start();
        }
    }

    /**
     * 获取内容View
     *
     * @return
     */
    public View getContentView() {
        return mContentView;
    }
}
