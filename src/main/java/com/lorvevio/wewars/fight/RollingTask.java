/*
 * Timer-thread half of the rolling highlight: each tick picks tile index tickCount mod 3 (0, 1, 2,
 * 0, ...) and posts a RollingHighlight to the UI thread, which advances tickCount.
 */
package com.lorvevio.wewars.fight;

import java.util.Timer;
import java.util.TimerTask;

class RollingTask extends TimerTask {

    private final Timer timer;
    int tickCount = 0;
    final ChooseGameActivity activity;

    RollingTask(ChooseGameActivity activity, Timer timer) {
        this.activity = activity;

        this.timer = timer;
    }

    @Override
    public void run() {
        int index = tickCount % 3;
        activity.runOnUiThread(new RollingHighlight(this, index, timer));
    }
}
