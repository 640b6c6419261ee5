/*
 * Shows a full-screen popup menu over the activity's content view, with a cancel button and the
 * strings added through addItems. The layout and adapter are built once in the constructor and
 * reused. Each call to show creates a fresh PopupWindow after dismissing any open one. A row tap
 * passes the dialog itself and the row's text to the registered listener, and the popup stays open
 * until the listener or the cancel button calls dismiss.
 */
package com.lorvevio.wewars.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvevio.wewars.R;

import java.util.List;

public class MenuDialog {

  private OnMenuItemClickListener mListener;
  private Activity mActivity;
  private View mDialogView;
  private View mCancelButton;
  private ListView mListView;
  private ArrayAdapter<String> mAdapter;
  private PopupWindow mPopupWindow;

  public MenuDialog(Activity actity) {
    this.mActivity = actity;
    initViews();
  }

  private void initViews() {
    ViewGroup decorView = (ViewGroup) mActivity.findViewById(android.R.id.content);
    // Inflating against the content view with attachToRoot false resolves the root's layout params
    // without adding the view to the activity.
    mDialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_menu, decorView, false);
    mCancelButton = mDialogView.findViewById(R.id.btn_cancel);
    mListView = (ListView) mDialogView.findViewById(R.id.list_menus);
    mAdapter = new MenuAdapter(mActivity);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        notifyItemClick(mAdapter.getItem(position), position);
      }
    });
    mCancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  protected void notifyItemClick(String item, int index) {
    if (mListener != null) {
      mListener.onMenuItemClick(this, item);
    }
  }

  public void show() {
    if (mPopupWindow != null) {
      dismiss();
    }
    // The same dialog view is reused on every show, which is why any earlier popup holding it is
    // dismissed above first.
    mPopupWindow = new PopupWindow(mDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mPopupWindow.setAnimationStyle(R.style.popup_win_animation);
    mPopupWindow.setFocusable(true);
    //背景透明
    ColorDrawable cd = new ColorDrawable(0x88000000);
    // The 0x88 alpha gives a partly transparent black dim behind the menu.
    mPopupWindow.setBackgroundDrawable(cd);

    mPopupWindow.setOutsideTouchable(true);
    mPopupWindow.showAtLocation((View) getActivity().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
  }

  public void dismiss() {
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
      // Clearing the field lets show and dismiss be called repeatedly without touching a window
      // that is already dismissed.
      mPopupWindow = null;
    }
  }

  public void addItems(List<String> items) {
    mAdapter.addAll(items);
  }

  public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
    mListener = listener;
  }

  public Activity getActivity() {
    return mActivity;
  }

  public interface OnMenuItemClickListener {

    public void onMenuItemClick(MenuDialog dialog, String menuText);
  }
}
