package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for cocos2d-x's Cocos2dxHelper: the engine's sound and music calls, played from the
 * app's assets through Android's MediaPlayer, and the engine's writable folder.
 */
public class Cocos2dxHelper {
	private static final String TAG = "Cocos2dxHelper";

	private static Activity sActivity;
	private static AssetManager sAssets;
	private static MediaPlayer sMusic;
	private static float sMusicVolume = 1f;
	private static boolean sMusicPaused;
	private static final List<MediaPlayer> sEffects = new ArrayList<MediaPlayer>();

	public static synchronized void initJniHelper(Activity activity, AssetManager assets) {
		sActivity = activity;
		sAssets = assets;
	}

	/** The app's own files folder. */
	public static String getCocos2dxWritablePath() {
		return sActivity.getFilesDir().getAbsolutePath();
	}

	/** Plays an asset once (or looping) at gain, panned left (-1) to right (1); pitch stays 1. */
	public static synchronized void playEffect(String path, boolean loop, float pitch, float pan, float gain) {
		final MediaPlayer player = open(path);
		if (player == null) {
			return;
		}
		player.setLooping(loop);
		player.setVolume(gain * Math.min(1f, 1f - pan), gain * Math.min(1f, 1f + pan));
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (Cocos2dxHelper.class) {
					sEffects.remove(mp);
				}
				mp.release();
			}
		});
		sEffects.add(player);
		player.start();
	}

	public static synchronized void playBackgroundMusic(String path, boolean loop) {
		stopBackgroundMusic();
		sMusic = open(path);
		if (sMusic != null) {
			sMusic.setLooping(loop);
			sMusic.setVolume(sMusicVolume, sMusicVolume);
			sMusic.start();
		}
	}

	public static synchronized void stopBackgroundMusic() {
		if (sMusic != null) {
			sMusic.release();
			sMusic = null;
		}
		sMusicPaused = false;
	}

	public static synchronized float getBackgroundMusicVolume() {
		return sMusicVolume;
	}

	public static synchronized void setBackgroundMusicVolume(float volume) {
		sMusicVolume = Math.max(0f, Math.min(1f, volume));
		if (sMusic != null) {
			sMusic.setVolume(sMusicVolume, sMusicVolume);
		}
	}

	/** Pauses the music while the app is in the background. */
	public static synchronized void onEnterBackground() {
		if (sMusic != null && sMusic.isPlaying()) {
			sMusic.pause();
			sMusicPaused = true;
		}
	}

	public static synchronized void onEnterForeground() {
		if (sMusic != null && sMusicPaused) {
			sMusic.start();
		}
		sMusicPaused = false;
	}

	/** Called when the game screen ends: stops the sounds its game started. */
	public static synchronized void free() {
		for (MediaPlayer player : sEffects) {
			player.release();
		}
		sEffects.clear();
	}

	private static MediaPlayer open(String path) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor fd = sAssets.openFd(path);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
			return player;
		} catch (Exception e) {
			Log.e(TAG, "can't play " + path, e);
			player.release();
			return null;
		}
	}
}
