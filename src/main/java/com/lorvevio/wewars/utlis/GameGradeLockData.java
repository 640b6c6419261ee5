/*
 * Keeps the last lock list received for request MSG_12010 and notifies registered listeners when a
 * new one arrives. All listener additions, removals and notifications are posted to one Handler.
 * They therefore run in posting order on that handler's thread and never change the set during a
 * notification loop.
 */
package com.lorvevio.wewars.utlis;

import android.os.Handler;

import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameGradeLockData {
	private static GameGradeLockData instance = null;

	/**
	 * Handler() binds to the looper of the thread that first calls getInstance, so that thread
	 * must have a looper.
	 */
	private Handler handler = new Handler();
	private JSONArray lockList = null;
	private Set<OnLockListChanged> listeners = new HashSet<>();

	private GameGradeLockData() {
	}

	public void addListener(final OnLockListChanged listener) {
		// Posted, not applied at once, so a listener added right after a notification has been
		// posted also receives that notification.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.add(listener);
			}
		});
	}

	public void removeListener(final OnLockListChanged listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listeners.remove(listener);
			}
		});
	}

	private void notifyListeners() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (Iterator<OnLockListChanged> iterator = listeners.iterator(); iterator.hasNext();) {
					OnLockListChanged listener = iterator.next();
					// Listeners get lockList as it is when the posted runnable runs, which may be
					// newer than when it was posted.
					listener.onLockListChanged(lockList);
				}
			}
		});
	}

	public void requestLockList() {
		NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_12010, null, new NetworkMgr.ICallback() {
			@Override
			public void onCompleted(JSONObject data, boolean success) {
				// On failure the old list is kept and no listener is told; a reply without
				// "results" sets null and still notifies.
				if (success) {
					lockList = data.optJSONArray("results");
					notifyListeners();
				}
			}
		});
	}


	public static GameGradeLockData getInstance() {
		if (instance == null) {
			instance = new GameGradeLockData();
		}
		return instance;
	}

	public  interface OnLockListChanged{
		void onLockListChanged(JSONArray lockList);
	}
}
