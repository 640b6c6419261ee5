/*
 * Runs on the UI thread once per BlinkTask tick. It toggles the chosen tile's selected state and
 * decrements the shared remainingBlinks, and when the count reaches zero it cancels the timer so
 * blinking stops.
 */
package com.lorvevio.wewars.fight;

import java.util.Timer;

class BlinkRunnable implements Runnable {
    private final BlinkTask outer;
    private final ChooseGameAdapter.ViewHolder holder;
    private final Timer timer;

    BlinkRunnable(BlinkTask blinkTask, ChooseGameAdapter.ViewHolder holder, Timer timer) {
        this.outer = blinkTask;
        this.holder = holder;
        this.timer = timer;
    }

    @Override
    public void run() {
        holder.picView.setSelected(!holder.picView.isSelected());
        outer.remainingBlinks--;
        if (outer.remainingBlinks == 0) {
            timer.cancel();
        }
    }
}
