package com.lorvevio.wewars.utlis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other users' profiles kept on the device by uid, in JavaDBMgr's file "UserDataStore".
 */
public class UserDataStore {
	private static final String FILE = "UserDataStore";
	private static final UserDataStore instance = new UserDataStore();

	public static UserDataStore getInstance() {
		return instance;
	}

	public void saveUserData(String uid, JSONObject data) {
		JavaDBMgr.getInstance().putString(FILE, uid, data.toString());
	}

	/** The stored profile, or null when none is stored. */
	public JSONObject loadUserData(String uid) {
		String data = JavaDBMgr.getInstance().getString(FILE, uid);
		try {
			return data == null ? null : new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}
}
