/*
 * Counts down once a second on the activity's timer thread and posts each tick to the UI thread
 * until zero.
 */
package com.lorvevio.wewars.frame;

import java.util.TimerTask;

class CountDownTask extends TimerTask {
	final GameRootActivity activity;
	volatile int remainingSeconds;
	int ts;

	CountDownTask(GameRootActivity activity, int arg) {
		this.activity = activity;
		remainingSeconds = arg;
		ts = arg;
	}

	@Override
	public void run() {
		// At zero the timer is cancelled, but one last tick still posts and shows 00.
		if (remainingSeconds <= 0) {
			activity.mCountDownTimer.cancel();
			if (remainingSeconds < 0) {
				return;
			}
		}
		activity.runOnUiThread(new CountDownTickTask(this));
	}
}
