package com.lorvevio.wewars.utlis;

import android.content.Context;

/**
 * Gives code without a Context (the network thread, chat messages) the application's strings.
 */
public class ResHelper {
	private static final ResHelper instance = new ResHelper();
	private Context mContext;

	public static ResHelper getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public String getString(int resId) {
		return mContext.getString(resId);
	}
}
