/*
 * Timer-thread half of the chosen-game blink: each timer tick posts a BlinkRunnable to the
 * activity's UI thread, which toggles the tile and counts down remainingBlinks.
 */
package com.lorvevio.wewars.fight;

import java.util.Timer;
import java.util.TimerTask;

class BlinkTask extends TimerTask {
    private final ChooseGameAdapter.ViewHolder holder;
    /**
     * Six toggles, an even number, so the tile ends in the selected state it started with.
     */
    int remainingBlinks = 6;
    private final Timer timer;
    final ChooseGameActivity activity;

    BlinkTask(ChooseGameActivity activity, ChooseGameAdapter.ViewHolder holder, Timer timer) {
        this.activity = activity;
        this.holder = holder;
        this.timer = timer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new BlinkRunnable(this, holder, timer));

    }
}
