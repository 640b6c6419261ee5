/*
 * Adapts a guide PopupWindow to the popup manager's target interface. The manager gets priority
 * PRIORITY_2 and a dismissal hook on the window. The popup is shown centred over the activity's
 * content view only if that activity is still GuideUtils.currentActivity, so a guide queued for an
 * earlier activity stays hidden.
 */
package com.lorvevio.wewars.utlis;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

class GuidePopupTarget implements IPopupViewManagerTarget {


    private final Activity activity;
    private final PopupWindow window;

    GuidePopupTarget(Activity activity, PopupWindow window) {
        this.activity = activity;
        this.window = window;
    }

    @Override
    public void showAsFromManager() {
        if (GuideUtils.currentActivity.equals(activity)) {
            window.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void setOnDismissCallBack(Runnable callback) {
        window.setOnDismissListener(new PopupDismissListener(this, callback));
    }

    @Override
    public int getPriority() {
        return PopupManager.PRIORITY_2;
    }
}
