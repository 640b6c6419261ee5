/*
 * Full-screen popup that wraps a caller's content view in a shared frame with a title, a close
 * button and a translucent dim background. Tapping close, or releasing a touch outside the body,
 * plays a sound and dismisses the window. show either displays the window at once, centered on the
 * activity content, or, when manager mode is on, enqueues it with PopupManager. PopupManager later
 * calls showAsFromManager and passes a runnable through setOnDismissCallBack that runs on dismiss.
 * An optional IPopupWinCallback learns when the window is shown and how long it stayed open.
 */
package com.lorvevio.wewars.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.utlis.IPopupViewManagerTarget;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.PopupManager;

import java.util.Date;

public class CustomPopupWindow extends PopupWindow implements IPopupViewManagerTarget {

    private Activity mContext;
    private RelativeLayout mBodyView;
    private TextView mTitleView;
    /**
     * Priority reported to PopupManager through getPriority; it is set only by setAttachManager.
     */
    private int mPriority;

    private TextView mTitleView2;
    private FrameLayout mContainer;
    /**
     * Wall-clock time in ms recorded in showView; dismiss subtracts it to report how long the
     * window was shown.
     */
    private long mShowTime;
    private IPopupWinCallback mCallback;
    /**
     * When true, show hands the window to PopupManager instead of displaying it directly.
     */
    private boolean mIsAttachManager;
    /**
     * Set once show has enqueued this window; it gates the manager runnable in dismiss and the
     * dequeue in setAttachManager.
     */
    private boolean mIsAreadyAttachToManager;
    /**
     * Runnable supplied by PopupManager through setOnDismissCallBack.
     */
    private Runnable mManagerCallBack;

    public interface IPopupWinCallback {
        public void isShowed();

        /**
         * Receives the display time in ms, truncated to int.
         */
        public void dismiss(int showTime);
    }

    public void setCallback(IPopupWinCallback callback) {
        this.mCallback = callback;
    }

    public CustomPopupWindow(Activity context, View contentView) {
        this(context, contentView, null);
    }

    public CustomPopupWindow(Activity context, View contentView, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mIsAttachManager = false;
        this.mIsAreadyAttachToManager = false;
        this.mManagerCallBack = null;
        this.mPriority = 0;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_custom_window, null);
        mBodyView = (RelativeLayout) customView.findViewById(R.id.popup_body);
        mTitleView = (TextView) customView.findViewById(R.id.title_tv);
        mTitleView2 = (TextView) customView.findViewById(R.id.lbl_title);
        mContainer = (FrameLayout) customView.findViewById(R.id.content_fl);
        customView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound();
                dismiss();
            }
        });
        // The caller's view goes into the content frame; under Android rules, a view that already
        // has a parent cannot be added here.
        mContainer.addView(contentView);
        setContentView(customView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.popup_win_animation);
        // Translucent black with alpha 0x3c dims the activity behind the full-screen window.
        setBackgroundDrawable(new ColorDrawable(0x3c000000));
        setOutsideTouchable(true);
        // The interceptor sees touches before the content does; only ACTION_UP is handled, so a
        // press does not dismiss the window until the finger is released.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int[] location = new int[2];
                    mBodyView.getLocationOnScreen(location);
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // The bounds checks are strict, so a release exactly on the body's edge counts
                    // as outside; e.g. for a body at (100,200) sized 300x400, a release at
                    // (250,300) is kept, but one at x=100 dismisses. Returning false lets the body
                    // handle its own touches.
                    if (x > location[0] && x < (location[0] + mBodyView.getWidth()) && y > location[1] && y < (location[1] + mBodyView.getHeight())) {
                        return false;
                    }
                    playSound();
                    dismiss();
                    return true;
                }
                return false;
            }

        });
    }

    public void setTitle(String title) {
        // A null or empty title hides the title view; a non-empty title only sets the text and
        // leaves visibility alone, so the view stays hidden if an earlier call hid it.
        if (title == null || title.equals("")) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(title);
        }
    }

    public void setTitleStyle1(String title) {
        setTitleStyle1(title, 0.0f);
    }

    public void setTitleStyle1(String title, float topPadding) {
        mTitleView.setVisibility(View.GONE);
        mTitleView2.setBackgroundResource(R.drawable.popup_header_style_1);
        mTitleView2.setVisibility(View.VISIBLE);
        mTitleView2.setPadding(0, (int) AppUtils.dpToPx(mContext.getResources(), 3), 0, 0);
        mTitleView2.setText(title);
        // The content top padding clears the header: 70 dp plus topPadding, so a topPadding of 10
        // gives 80 dp. The body's top margin is set to 20 dp.
        mContainer.setPadding(0, (int) AppUtils.dpToPx(mContext.getResources(), 70.0f + topPadding), 0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBodyView.getLayoutParams();
        params.topMargin = (int) AppUtils.dpToPx(mContext.getResources(), 20);
    }

    public void setTitleStyle3(String title) {
        // Like style 1, but with a 13 dp text inset and no change to the container padding.
        mTitleView.setVisibility(View.GONE);
        mTitleView2.setBackgroundResource(R.drawable.popup_header_style_3);
        mTitleView2.setVisibility(View.VISIBLE);
        mTitleView2.setPadding(0, (int) AppUtils.dpToPx(mContext.getResources(), 13), 0, 0);
        mTitleView2.setText(title);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBodyView.getLayoutParams();
        params.topMargin = (int) AppUtils.dpToPx(mContext.getResources(), 20);
    }

    public void setTitleStyle4(String title) {
        setTitleStyle4(title, 0.0f);
    }

    public void setTitleStyle4(String title, float topPadding) {
        mTitleView.setVisibility(View.GONE);
        mTitleView2.setBackgroundResource(R.drawable.popup_header_style_4);
        mTitleView2.setVisibility(View.VISIBLE);
        mTitleView2.setPadding(0, (int) AppUtils.dpToPx(mContext.getResources(), 3), 0, 0);
        mTitleView2.setText(title);
        // Style 4 reserves 30 dp plus topPadding above the content.
        mContainer.setPadding(0, (int) AppUtils.dpToPx(mContext.getResources(), 30.0f + topPadding), 0, 0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBodyView.getLayoutParams();
        params.topMargin = (int) AppUtils.dpToPx(mContext.getResources(), 20);
    }

    public void show() {
        // With manager mode on, the window is not shown here; PopupManager decides when to call
        // showAsFromManager.
        if (mIsAttachManager) {
            PopupManager.enqueue(this);
            mIsAreadyAttachToManager = true;
        } else {
            showView();
        }
    }
    
    public void playSound() {
        SoundManager.getInstance().playEffect("index_add.mp3");
    }

    private void showView() {
        // Shown centered over the activity's content view, so the activity must already have its
        // content set.
        showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        mShowTime = new Date().getTime();
        if (mCallback != null) {
            mCallback.isShowed();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mCallback != null) {
            // The callback runs after the window is gone; the duration is measured from the last
            // showView.
            mCallback.dismiss((int) (new Date().getTime() - mShowTime));
        }
        // The manager runnable runs only for windows that show enqueued, so PopupManager hears
        // when this one closes.
        if (mIsAreadyAttachToManager && mManagerCallBack != null) {
            mManagerCallBack.run();
        }
    }

    public boolean isAttachManager() {
        return mIsAttachManager;
    }

    public void setAttachManager(boolean isAttachManager) {
        setAttachManager(isAttachManager, 0);
    }

    public void setAttachManager(boolean isAttachManager, int priority) {
        // Turning manager mode on while the window is showing is ignored.
        if (isAttachManager && isShowing()) {
            return;
        }
        // Turning manager mode off after enqueuing succeeds only if PopupManager still had this
        // window queued; otherwise the call returns, leaving the flags and the priority unchanged.
        if (!isAttachManager && mIsAttachManager && mIsAreadyAttachToManager) {
            if (PopupManager.removeIfQueued(this)) {
                mManagerCallBack = null;
                mIsAreadyAttachToManager = false;
            } else {
                return;
            }
        }
        mIsAttachManager = isAttachManager;
        mPriority = priority;
    }

    @Override
    public void showAsFromManager() {
        showView();
    }

    @Override
    public void setOnDismissCallBack(Runnable callback) {
        this.mManagerCallBack = callback;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }
}
