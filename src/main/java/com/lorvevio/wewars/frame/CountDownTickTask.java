/*
 * Handles one countdown tick on the UI thread: it may play the time-up sound, shows the seconds as
 * two digits (7 becomes "07") and then decrements.
 */
package com.lorvevio.wewars.frame;

class CountDownTickTask implements Runnable {

	final CountDownTask task;

	CountDownTickTask(final CountDownTask arg) {
		task = arg;
	}

	@Override
	public void run() {
		// Start 30: the sound plays on every tick from 5 down. Start 5: only from 3 down. Starts
		// of 3 or less never play it.
		if ((task.remainingSeconds <= 5 && task.ts > 5) || 
				(task.ts > 3 && task.ts <= 5 && task.remainingSeconds <= 3)) {
			task.activity.playSound("pvp_timeup.mp3");
		}
		if (task.remainingSeconds >= 10) {
			task.activity.mTimeNumberView.setNumber(String.valueOf(task.remainingSeconds--));
		} else {
			task.activity.mTimeNumberView.setNumber("0" + String.valueOf(task.remainingSeconds--));
		}
	}

}
