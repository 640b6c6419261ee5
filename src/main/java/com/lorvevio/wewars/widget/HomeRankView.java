/*
 * Shows rank standing as a ring split into three zones, a score drawn as digit images, zone labels
 * and two target tips. setRankData registers this view as a listener of the RankData and, like
 * each later onDataChanged, posts refreshInfoView to the UI thread. refreshInfoView relabels the
 * zones, sets the tip icons and label colors, picks a ring gradient by tier and draws the full
 * progress. play replays the ring and score from zero over 700 ms and reports the scaled bonus to
 * the optional listener, while SweepShader supplies the rotated sweep gradients that the ring
 * draws with.
 */
package com.lorvevio.wewars.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.utlis.RankData;

/**
 * 首页排名信息控件
 */
public class HomeRankView extends LinearLayout implements RankData.OnDataChanged, IPlayAnimation {
    private RoundProgress mProgress;
    private ImageNumberView mCumulativeScoringText;
    /**
     * Its gray marks at 1/3 and 2/3 of the ring separate the three zone labels.
     */
    private RoundMarks mRoundMarks;
    /**
     * Zone labels; refreshInfoView may swap their texts or hide one of them, depending on the rank
     * type.
     */
    private RoundText mSafeRoundText;
    private RoundText mUpgradeRoundText;
    private RoundText mDangerousRoundText;
    private TextView mSafeTipText;
    private TextView mUpgradeTipText;
    /**
     * Gets the percentage times the bonus on each frame of play; this view never calls it when the
     * animation ends.
     */
    private AttributeViewNew.OnAnimationChangeListener mAnimationChangeListener = null;

    // 内容View
    private View mContentView = null;

    // 排名数据
    private RankData mRankData = null;
    // 着色器
    private RoundProgress.IShaderSupport mHightShader;
    /**
     * One gradient per tier, each built by SweepShader on its first draw and reused afterwards.
     */
    private RoundProgress.IShaderSupport mCenterShader;
    private RoundProgress.IShaderSupport mLowShader;
    // 是否正在播放动画
    private boolean mIsPlaying = false;

    /**
     * 构造器(默认)
     *
     * @param context
     */
    public HomeRankView(Context context) {
        this(context, null);
    }

    /**
     * 构造器
     *
     * @param context
     * @param attrs
     */
    public HomeRankView(Context context, AttributeSet attrs) {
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
            mContentView = LayoutInflater.from(context).inflate(R.layout.component_home_center_rank, null);
            addView(mContentView);

            // Color stops are spaced evenly because positions is null, and each gradient is
            // rotated -45 degrees about the ring center.
            mLowShader = new SweepShader(new int[]{0xFFFF4027, 0xFFFDEC2E, 0xFFFDEC2E, 0xFFFF4027, 0xFFFF4027}, null, -45);
            mCenterShader = new SweepShader(new int[]{0xFFEB55E6, 0xFF2D9BEF, 0xFF49F3CD, 0xFFEB55E6}, null, -45);
            mHightShader = new SweepShader(new int[]{0xFF0FC330, 0xFFE8ED60, 0xFF71D724, 0xFF0FC330}, null, -45);

            mProgress = (RoundProgress) mContentView.findViewById(R.id.home_center_rank_round_progress);

            mCumulativeScoringText = (ImageNumberView) mContentView.findViewById(R.id.home_center_number_rank);

            mSafeTipText = (TextView) mContentView.findViewById(R.id.home_center_rank_text_safe);
            mUpgradeTipText = (TextView) mContentView.findViewById(R.id.home_center_rank_text_upgrade);

            mDangerousRoundText = (RoundText) mContentView.findViewById(R.id.home_center_round_text_low);
            mSafeRoundText = (RoundText) mContentView.findViewById(R.id.home_center_round_text_center);
            mUpgradeRoundText = (RoundText) mContentView.findViewById(R.id.home_center_round_text_higer);

            mRoundMarks = (RoundMarks) mContentView.findViewById(R.id.home_center_round_marks);
            mRoundMarks.setAlpha(0.5f);

            // Adds two half-opacity marks, at progress 1/3 and 2/3, which divide the ring into
            // three equal zones.
            for (int i = 1; i < 3; i++) {
                mRoundMarks.addMarkWithProgress(RoundMarks.Mark.create((float) i / 3, Color.GRAY, 0));
            }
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

    /**
     * 在UI线程刷新UI
     */
    private void postRefreshInfoView() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Checked inside the posted task because mRankData can be set to null between
                // posting and running.
                if (mRankData != null) {
                    refreshInfoView();
                }
            }
        });
    }

    /**
     * 更新排名UI
     */
    private void refreshInfoView() {
        // 晋级区
        String upgradeAreaText = getContext().getString(R.string.home_center_rank_upgrade_area);
        // 安全区
        String safeAreaText = getContext().getString(R.string.home_center_rank_safe_area);
        // 降级区
        String demoteAreaText = getContext().getString(R.string.home_center_rank_demote_area);

        // The default labels are set first on every refresh, because the S and D branches below
        // overwrite them and would otherwise leave texts from an earlier rank type.
        mUpgradeRoundText.setText(upgradeAreaText);
        mSafeRoundText.setText(safeAreaText);
        mDangerousRoundText.setText(demoteAreaText);
        // The else branches restore visibility, so a view that once showed type S or D data
        // recovers when the type changes.
        if (mRankData.isTypeS()) {
            // 升级提示内容隐藏
            mUpgradeTipText.setVisibility(View.GONE);
            // 圆环降级区内容隐藏
            mDangerousRoundText.setVisibility(View.GONE);
            // 晋级区 显示 安全区内容
            mUpgradeRoundText.setText(safeAreaText);
            // 安全区 显示 降级区内容
            mSafeRoundText.setText(demoteAreaText);
        } else {
            // 圆环降级区内容显示
            mDangerousRoundText.setVisibility(View.VISIBLE);
            // 升级提示内容显示
            mUpgradeTipText.setVisibility(View.VISIBLE);
        }

        if (mRankData.isTypeD()) {
            // 晋级区内容隐藏
            mUpgradeRoundText.setVisibility(View.GONE);
            // 降级区 显示 安全区内容
            mDangerousRoundText.setText(safeAreaText);
            // 安全区 显示 升级区内容
            mSafeRoundText.setText(upgradeAreaText);
        } else {
            // 晋级区内容显示
            mUpgradeRoundText.setVisibility(View.VISIBLE);
        }

        // The upgrade tip takes threshold 3 and the safe tip takes threshold 2 as their format
        // argument; the upgrade tip is filled even when type S hides it.
        mUpgradeTipText.setText(String.format(getResources().getString(R.string.home_center_rank_upgrade_target), mRankData.getThreshold(3)));
        mSafeTipText.setText(String.format(getResources().getString(R.string.home_center_rank_safe_target), mRankData.getThreshold(2)));
        // 3级达成 则进度文本图标为完成否则为进行中
        setTipDrawble(mUpgradeTipText, mRankData.hasReachedTier3());
        // 2级达成 则进度文本图标为完成否则为进行中
        setTipDrawble(mSafeTipText, mRankData.hasReachedTier2());
        // 高级位
        setRoundTextStyle(mUpgradeRoundText, mRankData.isHighTier());
        // 中级位
        setRoundTextStyle(mSafeRoundText, mRankData.isMidTier());
        // 低级位
        setRoundTextStyle(mDangerousRoundText, mRankData.isLowTier());
        // 进度着色
        refreshProgressShader();
        // 进度显示
        refreshProgressRankView(1);
    }

    /**
     * 排名积分数值
     * 排名进度
     *
     * @param percentage
     */
    private void refreshProgressRankView(float percentage) {
        // The ring fill is the product of the two rank fractions scaled by percentage, e.g. 0.8 ×
        // 0.5 gives 0.4 at percentage 1 and 0.2 at percentage 0.5 during play.
        float progress = mRankData.getProgressToNext() * mRankData.getSegmentProgress() * percentage;
        // The score is scaled and then truncated, so 1234 at 0.5 shows 617. value + "" uses the
        // String overload, which skips the thousands grouping, so 12345 is drawn as 12345.
        int value = (int) (mRankData.getValue() * percentage);
        mProgress.setProgress(progress);
        mCumulativeScoringText.setNumber(value + "");
    }

    /**
     * 进度着色
     */
    private void refreshProgressShader() {
        // Mid tier is tested first, so it wins if the data reports more than one tier; anything
        // that is neither mid nor high falls to the low gradient.
        if (mRankData.isMidTier()) {
            mProgress.setShaderSupprt(mCenterShader);
        } else if (mRankData.isHighTier()) {
            mProgress.setShaderSupprt(mHightShader);
        } else {
            mProgress.setShaderSupprt(mLowShader);
        }
    }

    /**
     * 等级文字着色
     *
     * @param roundText 文本
     * @param bright    是否变亮
     */
    private void setRoundTextStyle(RoundText roundText, boolean bright) {
        if (bright) {
            roundText.setColor(Color.WHITE);
        } else {
            // Every label is either white when its tier is the current one or the shared dim
            // color, so each refresh resets all three.
            roundText.setColor(getResources().getColor(R.color.home_center_round_text_color));
        }
    }

    /**
     * 设置进度文本的图标
     *
     * @param textView
     * @param isComplete
     */
    private void setTipDrawble(TextView textView, boolean isComplete) {
        if (isComplete) {
            // Puts the icon on the left at its intrinsic size; 0 for the other sides clears them.
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_center_icon_complete, 0, 0, 0);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_center_icon_target, 0, 0, 0);
        }
    }

    /**
     * 设置排名数据
     *
     * @param rankData 排名数据
     */
    public void setRankData(RankData rankData) {
        mRankData = rankData;
        // A null argument clears the data, which turns play into a no-op and makes posted
        // refreshes skip.
        if (mRankData != null) {
            // Registering here is what keeps the view updated after later data changes, through
            // onDataChanged.
            mRankData.addListener(this);
            postRefreshInfoView();
        }
    }

    @Override
    public void onDataChanged() {
        // Relays the change through postRefreshInfoView, which reaches the UI thread through the
        // hosting Activity, so this view needs an Activity as its context.
        postRefreshInfoView();
    }

    @Override
    public void play() {
        // Requires data, because both the frame updates and the listener read mRankData.
        if (mIsPlaying == false && mRankData != null) {
            mIsPlaying = true;
            playTweenAnimation();
        }

    }

    /**
     * 排名动画
     */
    private void playTweenAnimation() {
        // Drives percentage from 0 to 1, so the ring and score count up to the values that
        // refreshInfoView drew at full scale.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = (float) (animation.getAnimatedValue());
                refreshProgressRankView(percentage);
                if (null != mAnimationChangeListener) {
                    // The listener sees the bonus grow with the fraction, e.g. a bonus of 40 is
                    // reported as 20 halfway through.
                    mAnimationChangeListener.onUpdateValue(percentage * mRankData.getBonus());
                }
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing the flag lets the next play call start a new animation.
                mIsPlaying = false;
            }
        });
        animator.start();
    }

    /**
     * 着色器
     */
    public class SweepShader implements RoundProgress.IShaderSupport {

        /**
         * The colors and positions are passed to SweepGradient as given; null positions spread the
         * colors evenly.
         */
        private int[] colors;
        private float[] positions;
        private float rotation;
        /**
         * Built on the first getShader call and returned for every later call.
         */
        private Shader cachedShader;

        /**
         * 着色器
         *
         * @param colors   色彩
         * @param position 位置
         * @param rotation 旋转
         */
        public SweepShader(int[] colors, float[] position, float rotation) {
            this.colors = colors;
            this.positions = position;
            this.rotation = rotation;
        }

        /**
         * 获取着色器
         *
         * @param d
         * @param centerX x坐标
         * @param centerY y坐标
         * @return 着色器
         */
        @Override
        public Shader getShader(float d, float centerX, float centerY) {
            // Returns the cached shader whatever the arguments are, so the center from the first
            // call is kept even if a later call passes a different one.
            if (cachedShader != null) {
                return cachedShader;
            } else {
                cachedShader = new SweepGradient(centerX, centerY, colors, positions);
                //  旋转
                Matrix matrix = new Matrix();
                // Rotates the sweep by rotation degrees about the center, which shifts where the
                // first color starts.
                matrix.setRotate(rotation, centerX, centerY);
                // 旋转渐变着色
                cachedShader.setLocalMatrix(matrix);
                return cachedShader;
            }
        }
    }

    /**
     * 设置动画变化监听
     *
     * @param animationChangeListener 动画变化监听
     */
    public void setAnimationChangeListener(AttributeViewNew.OnAnimationChangeListener animationChangeListener) {
        // Replaces any earlier listener; passing null turns off the per-frame callback.
        mAnimationChangeListener = animationChangeListener;
    }

}
