/*
 * Gives the home widgets one call that starts their intro animation.
 */
package com.lorvevio.wewars.widget;

public interface IPlayAnimation {
    /**
     *播放控件动画
     */
    public void play();
}
