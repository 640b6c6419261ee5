package com.lorvevio.wewars.login;

import android.content.DialogInterface;

import com.lorvevio.wewars.utlis.DeviceTier;

/**
 * The avatar picker's items: 0 picks from the gallery (101), 1 takes a picture into captureUri
 * (102). Both need the image files prepared first.
 */
public class PickImageListener implements DialogInterface.OnClickListener {
    private final RegisterActivity activity;

    public PickImageListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!activity.prepareImageFiles()) {
            return;
        }
        if (which == 0) {
            DeviceTier.choosePhoto(activity);
        } else {
            DeviceTier.takePhoto(activity, activity.captureUri);
        }
    }
}
