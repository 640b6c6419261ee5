/*
 * Applies one rolling step on the UI thread: the tile at index is selected, and all three tiles
 * are dimmed to 0.7 alpha and disabled so they cannot be tapped. The timer stops once the
 * highlighted tile holds mSelectGame after the first three ticks.
 */
package com.lorvevio.wewars.fight;

import android.view.View;

import java.util.Timer;

class RollingHighlight implements Runnable {
    private final RollingTask outer;
    private final int index;
    private final Timer timer;

    RollingHighlight(RollingTask rollingTask, int index, Timer timer) {
        this.outer = rollingTask;
        this.index = index;
        this.timer = timer;
    }

    @Override
    public void run() {
        for (int i = 0; i < 3; i++) {
            View selectView = outer.activity.mGameGV.getChildAt(i);
            ChooseGameAdapter.ViewHolder holder = (ChooseGameAdapter.ViewHolder) selectView.getTag();
            if (i == index) {
                holder.picView.setSelected(true);
                holder.picView.setAlpha(0.7f);
                holder.picView.setEnabled(false);
                int position = index;
                int gameid = outer.activity.mGameAdapter.getItem(position);
                // Stop once the highlight lands on the selected game after a few ticks
                if (gameid == outer.activity.mSelectGame && outer.tickCount > 2) {
                    timer.cancel();
                }
            } else {
                holder.picView.setSelected(false);
                holder.picView.setAlpha(0.7f);
                holder.picView.setEnabled(false);
            }
        }
        // Incremented after the check, so RollingTask's next tick picks the following index; after
        // tick 2 the index wraps back to 0.
        outer.tickCount++;
    }
}
