/*
 * Base activity that tells BaseApplication when a screen comes to the foreground or leaves it and
 * feeds UMGameAgent its session calls. When a subclass sets mEvent, it also reports how long the
 * screen stayed resumed as a MobclickAgent event value. Sound calls go to the SoundManager
 * singleton, and the setImmerseLayout helpers make the status bar translucent on KitKat and later.
 */
package com.lorvevio.wewars.frame;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.utlis.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends Activity implements IAudioSupport {
    /**
     * Empty map passed as the event attributes; it is static, so all instances share it.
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
        // Start of the visible span measured in onPause; a pause 4500 ms after this reports 4500.
        mShowTime = new Date().getTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseApplication)getApplication()).applicationWillEnterBackground();
        UMGameAgent.onPause(this);
        if (mEvent != null) {
            // Elapsed milliseconds are cast to int, so only spans up to Integer.MAX_VALUE ms
            // (about 24.8 days) keep their value.
            MobclickAgent.onEventValue(this, mEvent, mNullData, (int)(new Date().getTime() - mShowTime));
        }
    }

    public void playSound(String effectFileName){
        SoundManager.getInstance().playEffect(effectFileName);
    }

    public void playBGM(String fileName){
        SoundManager.getInstance().playMusic(fileName);
    }

    @Override
    public void stopBGM() {
        SoundManager.getInstance().stopMusic();
    }

    /**
     * 沉浸式的通用实现
     */
    protected void setImmerseLayout(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
    protected void setImmerseLayout(View v){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            setImmerseLayout();
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(getBaseContext());
            // Sets all four paddings: top becomes the status bar height so content starts below
            // the translucent bar, and left, right and bottom become 0.
            v.setPadding(0,statusBarHeight,0,0);
        }
    }
}
