package com.lorvevio.wewars.friends;

import android.app.Activity;
import android.view.View;

/**
 * The title bar's back button: closes the screen.
 */
class GoBackListener implements View.OnClickListener {
    private final Activity activity;

    GoBackListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
