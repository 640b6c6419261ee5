/*
 * FragmentActivity counterpart of BaseActivity. On resume and pause it notifies BaseApplication of
 * foreground and background, feeds UMGameAgent and records mShowTime. When mEvent is set, it
 * reports the resumed span in milliseconds to MobclickAgent; sound calls go to SoundManager.
 */
package com.lorvevio.wewars.frame;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorvevio.wewars.core.SoundManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity implements IAudioSupport {
    /**
     * Shared, empty attribute map for the event.
     */
    protected static Map<String, String> mNullData = new HashMap<String, String>();
    protected long mShowTime;
    protected String mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseApplication)getApplication()).applicationWillEnterForeground();
        UMGameAgent.onResume(this);
        mShowTime = new Date().getTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
        ((BaseApplication)getApplication()).applicationWillEnterBackground();
        if (mEvent != null) {
            // The value is the milliseconds since onResume, cast to int; after 2 s on screen it is
            // 2000.
            MobclickAgent.onEventValue(this, mEvent, mNullData, (int)(new Date().getTime() - mShowTime));
        }
    }

    public void playSound(String effectFileName){
        SoundManager.getInstance().playEffect(effectFileName);
    }

    public void playBGM(String originFileName){
        SoundManager.getInstance().playMusic(originFileName);
    }

    @Override
    public void stopBGM() {
        SoundManager.getInstance().stopMusic();
    }
}
