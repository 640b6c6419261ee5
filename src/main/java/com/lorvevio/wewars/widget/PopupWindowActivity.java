/*
 * Base activity laid out like the popup windows. onCreate inflates the shared frame, wires the
 * close button, then has the subclass fill mContainer through setContent. close passes the
 * milliseconds since the latest onResume to the subclass's dismiss, then finishes the activity.
 */
package com.lorvevio.wewars.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.BaseActivity;

import java.util.Date;

public abstract class PopupWindowActivity extends BaseActivity {

  protected FrameLayout mContainer;
  protected TextView mTitleView;
  private long mShowTime;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popup_custom_window);
    initView();
    setContent();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Restamped on every resume, so the reported time covers only the latest stretch in the
    // foreground.
    mShowTime = new Date().getTime();
  }

  protected abstract void setContent();

  protected void initView() {
    mTitleView = (TextView) findViewById(R.id.title_tv);
    mContainer = (FrameLayout) findViewById(R.id.content_fl);
    findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        playSound("index_add.mp3");
        close();
      }
    });
  }

  public void close() {
    dismiss((int) (new Date().getTime() - mShowTime));
    finish();
  }

  public void setTitle(String title) {
    mTitleView.setText(title);
  }

  protected abstract void dismiss(int time);
}
