/*
 * Popup that wraps a view supplied by the caller inside a titled frame with a close button, over a
 * dimmed full-screen background. Closing it with the close button, or with a tap released outside
 * the body area, plays a sound, reports to the optional callback how long the popup was visible
 * since show, and dismisses it. Calling dismiss directly skips both the sound and the report.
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
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.SoundManager;

import java.util.Date;

public class PartakePopupWindow extends PopupWindow {

  private Activity mContext;
  private View mBodyView;
  private TextView mTitle;
  private FrameLayout mContainer;

  private long mShowTime;
  private IPopupWinCallback mCallback;

  /**
   * v is added to the frame's container, so it must not already have a parent.
   */
  public PartakePopupWindow(Activity context, View v) {
    this(context, v, null);
  }

  public PartakePopupWindow(Activity context, View v, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    initView(v);

    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    setFocusable(true);
    setAnimationStyle(R.style.popup_win_animation);
    //背景透明
    ColorDrawable cd = new ColorDrawable(0x3c000000);
    setBackgroundDrawable(cd);

    setOutsideTouchable(true);

    // Bounds use the body view's on-screen rectangle with strict comparisons, so a release exactly
    // on its edge counts as outside and closes the popup. Releases inside return false and reach
    // the popup's own views.
    setTouchInterceptor(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          int[] xy = new int[2];
          mBodyView.getLocationOnScreen(xy);
          float xMax = xy[0] + mBodyView.getWidth();
          float yMax = xy[1] + mBodyView.getHeight();
          float eventX = event.getRawX();
          float eventY = event.getRawY();
          if (eventX > xy[0] && eventX < xMax && eventY > xy[1] && eventY < yMax) {
            // 点在弹窗内就啥事不做
          } else {
            if (mCallback != null) {
              Date date = new Date();
              mCallback.dismiss((int) (date.getTime() - mShowTime));
            }
            playSound();
            dismiss();
            return true;
          }
        }
        return false;
      }
    });
  }

  private void initView(View v) {
    LayoutInflater inflater = (LayoutInflater)
        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the root's XML layout params are dropped and the width and
    // height set in the constructor decide the popup's size.
    View contentView = inflater.inflate(R.layout.popup_custom_window_partake, null);

    contentView.findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mCallback != null) {
          Date date = new Date();
          mCallback.dismiss((int) (date.getTime() - mShowTime));
        }
        playSound();
        dismiss();
      }
    });

    mBodyView = contentView.findViewById(R.id.popup_body);
    mTitle = (TextView) contentView.findViewById(R.id.lbl_popup_tite);
    mContainer = (FrameLayout) contentView.findViewById(R.id.content_fl);
    mContainer.addView(v);
    setContentView(contentView);
  }

  public void setTitle(String str) {
    mTitle.setText(str);
  }

  public void setCallback(IPopupWinCallback callback) {
    mCallback = callback;
  }

  public void show() {
    showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    // Stamped after showing, this time is the start point for the duration passed to
    // IPopupWinCallback.dismiss.
    mShowTime = new Date().getTime();
  }

  public void playSound() {
    SoundManager.getInstance().playEffect("index_add.mp3");
  }

  public interface IPopupWinCallback {

    /**
     * duration is in milliseconds, narrowed to int.
     */
    void dismiss(int duration);
  }
}
