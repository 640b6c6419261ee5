/*
 * Plays sound effects and background music through Cocos2dx, gated by the preferences in UserData.
 * playMusic always records the requested track, even while music is off, so that re-enabling music
 * starts it later. fadeOutMusic lowers the volume on a timer until it stops the track. playMusic,
 * fadeOutMusic and the timer task share the object's monitor while they touch currentMusic and
 * fadeTimer.
 */
package com.lorvevio.wewars.core;

import android.content.Context;
import android.os.Vibrator;

import com.lorvevio.wewars.utlis.UserData;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;

public class SoundManager {
    private static SoundManager instance = null;
    private static Object LOCK = new Object();

    /**
     * The track actually playing; null after stopMusic, which also makes fadeOutMusic do nothing.
     */
    private String currentMusic;
    /**
     * The last requested track, replayed by setAllEnabled and setMusicEnabled when music is turned
     * back on.
     */
    private String pendingMusic;
    /**
     * Non-null only while a fade runs; each timer task checks that it is still the current one.
     */
    private Timer fadeTimer;
    private Context context;

    public static SoundManager getInstance() {
        if (null == instance) {
            synchronized (LOCK) {
                if (null == instance) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;

    }

    /**
     * Needed by vibrate, which does nothing until a context is set.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void playEffect(String filename) {
        if (UserData.isSoundEnable()) {
            Cocos2dxHelper.playEffect("res/sounds/mp3/" + filename, false, 1.0f, 0.0f, 1.0f);
        }
    }

    /**
     * Cancels any running fade and resets the volume to 0.5, undoing a partial fade. A filename
     * equal to the current one, ignoring case, keeps playing without a restart.
     */
    public synchronized void playMusic(String filename) {
        pendingMusic = filename;
        if (!UserData.getBGMusicVolume()) return;
        if (null != fadeTimer) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
        Cocos2dxHelper.setBackgroundMusicVolume(0.5f);
        if (!filename.equalsIgnoreCase(currentMusic)) {
            Cocos2dxHelper.playBackgroundMusic("res/sounds/mp3/" + filename, true);
            currentMusic = filename;
        }
    }

    public void stopMusic() {
        Cocos2dxHelper.stopBackgroundMusic();
        currentMusic = null;
    }

    /**
     * Starting from 0.5, the 400 ms ticks give 0.35, 0.2 and 0.05, then -0.1, which clamps to 0
     * and stops the music after about 1.6 s.
     */
    public synchronized void fadeOutMusic() {
        if (null != currentMusic && null == fadeTimer) {
            final Timer timer = new Timer();
            fadeTimer = timer;
            fadeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (SoundManager.this) {
                        // When playMusic has cleared or replaced fadeTimer, this stale timer
                        // cancels itself and leaves the volume alone.
                        if (fadeTimer != timer) {
                            timer.cancel();
                            return;
                        }
                        float vol = (float) (Cocos2dxHelper.getBackgroundMusicVolume() - 0.15);
                        if (vol < 0) {
                            fadeTimer.cancel();
                            fadeTimer = null;
                            vol = 0;
                            stopMusic();
                        }
                        Cocos2dxHelper.setBackgroundMusicVolume(vol);
                    }
                }
            }, 400, 400);
        }
    }

    public void vibrate() {
        if (null != context) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(800);
        }
    }

    public void setAllEnabled(boolean enabled) {
        UserData.setBGMusicVolume(enabled);
        UserData.setSoundEnable(enabled);
        if (enabled) {
            playMusic(pendingMusic);
        } else {
            stopMusic();
        }
    }

    public void setMusicEnabled(boolean enabled) {
        UserData.setBGMusicVolume(enabled);
        if (enabled) {
            playMusic(pendingMusic);
        } else {
            stopMusic();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        UserData.setSoundEnable(enabled);
    }

    public boolean isAudioEnabled() {
        return UserData.isSoundEnable() || UserData.getBGMusicVolume();
    }

    /**
     * The next getInstance call builds a new manager with no current or pending track.
     */
    public static void reset() {
        instance = null;
    }
}
