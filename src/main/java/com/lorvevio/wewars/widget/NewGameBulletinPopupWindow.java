/*
 * Popup announcing a game, with a training button, filled from a JSON bulletin plus the
 * application's game table. It can show at once or, when attached to PopupManager, be queued and
 * later shown through showAsFromManager. The manager hands in a Runnable that dismiss runs so the
 * queue can move on. Each dismiss reports to an optional callback how long the popup was visible,
 * measured from the time showView recorded. Any tap released outside the training button closes
 * the popup.
 */
package com.lorvevio.wewars.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseApplication;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.IPopupViewManagerTarget;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.PopupManager;

import java.util.Date;

import org.json.JSONObject;

public class NewGameBulletinPopupWindow extends PopupWindow implements View.OnClickListener, IPopupViewManagerTarget {

  private Activity mContext;
  private ImageView mGameLogoView;
  private TextView mGameNameView;
  private TextView mGameDescView;
  private TextView mTrainingProgramView;
  private View mTrainingBtn;

  private long mShowTime;
  private CustomPopupWindow.IPopupWinCallback mCallback;
  private ITrainingButtonEvent mTrainingButtonHandler;

  /* 是否通过弹窗管理器的队列显示. */
  private boolean mIsAttachManager;
  /**
   * Set once show has queued the popup; dismiss runs the manager callback only while this is true,
   * and detaching must then dequeue first.
   */
  private boolean mIsAreadyAttachToManager;
  /**
   * The manager supplies this through setOnDismissCallBack; the training button click and a
   * successful detach both clear it.
   */
  private Runnable mManagerCallBack;
  private int mPriority;

  public NewGameBulletinPopupWindow(Activity context) {
    this(context, null);
  }

  public NewGameBulletinPopupWindow(Activity context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;

    mIsAttachManager = false;
    mIsAreadyAttachToManager = false;
    mManagerCallBack = null;
    mPriority = 0;

    LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View contentView = inflater.inflate(R.layout.popup_new_game_bulletin, null);
    setContentView(contentView);

    initView(contentView);

    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

    setFocusable(true);
    setAnimationStyle(R.style.popup_win_animation);
    //背景透明
    ColorDrawable cd = new ColorDrawable(0x3c000000);
    setBackgroundDrawable(cd);

    setOutsideTouchable(true);

    // Only ACTION_UP is checked, in raw screen coordinates, against the button's on-screen
    // rectangle using strict bounds. For a button at (100, 200) sized 50 by 20, a release at (120,
    // 210) returns false so the button's click still fires. A release at (100, 210) lies on the
    // edge, so it dismisses and consumes the event.
    setTouchInterceptor(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          int[] xy = new int[2];
          mTrainingBtn.getLocationOnScreen(xy);
          float xMax = xy[0] + mTrainingBtn.getWidth();
          float yMax = xy[1] + mTrainingBtn.getHeight();
          float eventX = event.getRawX();
          float eventY = event.getRawY();
          if (eventX > xy[0] && eventX < xMax && eventY > xy[1] && eventY < yMax) {
            // 点搭按钮就啥事不做
          } else {
            dismiss();
            return true;
          }
        }
        return false;
      }
    });
  }


  private void initView(View contentView) {
    mGameLogoView = (ImageView) contentView.findViewById(R.id.game_iv);
    mGameNameView = (TextView) contentView.findViewById(R.id.game_tv);
    mGameDescView = (TextView) contentView.findViewById(R.id.game_desc_tv);
    mTrainingProgramView = (TextView) contentView.findViewById(R.id.training_program_tv);
    mTrainingBtn = contentView.findViewById(R.id.training_tv);
    mTrainingBtn.setOnClickListener(this);
  }

  /**
   * jo's gameId indexes an object in the application's gameData array, and a missing id reads as
   * 0; the logo is loaded from res/game/<gameImg>.png.
   */
  public void setData(JSONObject jo) {
    BaseApplication baseApplication = (BaseApplication) mContext.getApplicationContext();
    JSONObject game = baseApplication.gameData.optJSONObject(jo.optInt("gameId"));

    Bitmap logo = AppUtils.readBitmap(mContext, "res/game/" + game.optString("gameImg") + ".png");
    mGameLogoView.setImageBitmap(logo);

    mGameNameView.setText(game.optString("gameName"));
    mGameDescView.setText(jo.optString("gameDesc"));
    mTrainingProgramView.setText(jo.optString("training"));
  }

  /**
   *
   * Function Description: 练兵按钮监听
   * @param: v
   */
  @Override
  public void onClick(View v) {
    if (mTrainingButtonHandler != null) {
      mTrainingButtonHandler.onClicked();
    }
    // Clearing the manager callback first means the dismiss below does not run it, so a queued
    // popup closed by this button does not signal the manager.
    mManagerCallBack = null;
    JavaDBMgr.putMemory("show_sign_window", new Object());
    dismiss();
  }

  public void setCallback(CustomPopupWindow.IPopupWinCallback callback) {
    mCallback = callback;
  }

  public void setTrainingCallback(ITrainingButtonEvent callback) {
    mTrainingButtonHandler = callback;
  }

  /**
   * With attachment on, this only enqueues the popup, which appears when the manager calls
   * showAsFromManager; otherwise it shows at once.
   */
  public void show() {
    if (mIsAttachManager) {
      PopupManager.enqueue(this);
      mIsAreadyAttachToManager = true;
    } else {
      showView();
    }
  }

  @Override
  public void dismiss() {
    super.dismiss();
    if (mCallback != null) {
      Date date = new Date();
      // The elapsed milliseconds since showView stamped mShowTime, narrowed to int.
      mCallback.dismiss((int) (date.getTime() - mShowTime));
    }
    if (mIsAreadyAttachToManager && mManagerCallBack != null) {
      mManagerCallBack.run();
    }
  }

  //--------------------------------------------------------------------------

  public boolean isAttachManager() {
    return this.mIsAttachManager;
  }

  public void setAttachManager(boolean tf) {
    setAttachManager(tf, 0);
  }

  /**
   * Attaching is refused while the popup is showing. Detaching a queued popup works only if
   * PopupManager still holds it in its queue; otherwise the call returns with attachment and
   * priority unchanged.
   */
  public void setAttachManager(boolean tf, int priority) {
    if (tf && isShowing()) {
      return;
    }

    if (!tf && mIsAttachManager) {
      if (mIsAreadyAttachToManager) {
        if (!PopupManager.removeIfQueued(this)) {
          return;
        }

        mIsAreadyAttachToManager = false;
        mManagerCallBack = null;
      }
    }

    mIsAttachManager = tf;
    mPriority = priority;
  }

  @Override
  public void showAsFromManager() {
    showView();
  }

  /**
   * The time is stamped after showAtLocation, so the reported duration starts once the window is
   * up.
   */
  private void showView() {
    showAtLocation((View) mContext.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    mShowTime = new Date().getTime();
  }

  @Override
  public void setOnDismissCallBack(Runnable runnable) {
    this.mManagerCallBack = runnable;
  }

  @Override
  public int getPriority() {
    return this.mPriority;
  }

  //--------------------------------------------------------------------------

  public interface ITrainingButtonEvent {

    void onClicked();
  }
}
