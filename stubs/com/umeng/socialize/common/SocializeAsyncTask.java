package com.umeng.socialize.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Umeng social's background task: doInBackground runs on its own thread, then
 * publishResult gets its result on the main thread.
 */
public abstract class SocializeAsyncTask<Result> {

    protected abstract Result doInBackground();

    protected void publishResult(Result result) {
    }

    public void execute() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        publishResult(result);
                    }
                });
            }
        }).start();
    }
}
