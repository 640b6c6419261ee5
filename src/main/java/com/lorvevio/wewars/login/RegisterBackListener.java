package com.lorvevio.wewars.login;

import android.view.View;

/**
 * The title bar's back button on the registration screen: closes it.
 */
public class RegisterBackListener implements View.OnClickListener {
    private final RegisterActivity activity;

    public RegisterBackListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
