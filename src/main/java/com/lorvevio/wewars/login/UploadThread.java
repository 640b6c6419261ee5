package com.lorvevio.wewars.login;

/**
 * Uploads the avatar at path off the UI thread, then handles the reply on it as UploadHeadTask
 * does.
 */
public class UploadThread implements Runnable {
    private final RegisterActivity activity;
    private final String path;

    public UploadThread(RegisterActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        final RegisterActivity.UploadHeadTask task = activity.new UploadHeadTask();
        final String result = task.upload(path);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.handleResult(result);
            }
        });
    }
}
