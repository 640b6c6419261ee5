/*
 * Runs the callback given to GuidePopupTarget.setOnDismissCallBack each time the wrapped popup is
 * dismissed.
 */
package com.lorvevio.wewars.utlis;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final Runnable callback;
    final GuidePopupTarget outer;

    PopupDismissListener(GuidePopupTarget guidePopupTarget, Runnable runnable) {
        this.outer = guidePopupTarget;
        this.callback = runnable;
    }

    @Override
    public void onDismiss() {
        callback.run();
    }
}
