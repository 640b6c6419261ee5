/*
 * Stores string values in app-private SharedPreferences files, and also holds a process-wide
 * in-memory map and two native memory accessors. The first argument of the preference methods
 * names the preferences file. init must be given a context before any of these methods runs.
 */
package com.lorvevio.wewars.utlis;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地存储
 */
public class JavaDBMgr {

	private static JavaDBMgr instance = null;
	private static Object lock = new Object();
	/**
	 * init must be called before putString, remove or getString. Until then this is null and
	 * those calls throw.
	 */
	private static Context appContext;
	
	/**
	 * Created lazily under lock; the object holds no state of its own, because the context and
	 * cache are static.
	 */
	public static JavaDBMgr getInstance() {
		if( instance == null ) {
			synchronized (lock) {
				if( instance == null )
					instance = new JavaDBMgr();
			}
		}
		return instance;
	}
	
	private JavaDBMgr() {
	}
	
	/**
	 * Stored in a static field, so the last call applies to every caller.
	 */
	public void init(Context context) {
		appContext = context;
	}
	
    /**
     * 内存缓存
     */
	private static ConcurrentHashMap<String, Object> memoryCache = new ConcurrentHashMap<String, Object>();
	public static void putMemory(String key, Object data) {
		memoryCache.put(key, data);
	}
	
	public static Object getMemory(String key) {
		return memoryCache.get(key);
	}
	
	public static Object removeMemory(String key) {
		return memoryCache.remove(key);
	}
	
	public static native String getMemoryData(String key);
	   
	public static native void saveMemoryData(String key, String value);

	/**
	 * commit writes to storage synchronously and blocks the calling thread until it is done.
	 */
	public void putString(String object, String key, String value) {
		SharedPreferences sp = appContext.getSharedPreferences(object,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void remove(String object, String key) {
		SharedPreferences sp = appContext.getSharedPreferences(object,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}

	public String getString(String object, String key) {
		SharedPreferences sp = appContext.getSharedPreferences(object,
				Context.MODE_PRIVATE);
		// Returns null when the key has never been stored or was removed.
		return sp.getString(key, null);
	}

	public static final String KEY_SHARE_RESUME_STAMINA = "shareResumeStamina";

	// 连胜次数
	public static final String KEY_CONTINUOUS_WIN_COUNT = "ContinuousWinCount";
	// 连败次数
	public static final String KEY_CONTINUOUS_LOST_COUNT = "ContinuousLostCount";

	public static final String KEY_RECEIVE_INVITE_DATA = "ReceiveInviteData";

	public static final String KEY_CHALLENGE_ACTIVE_TIME = "ChallengeActiveTime";
}
