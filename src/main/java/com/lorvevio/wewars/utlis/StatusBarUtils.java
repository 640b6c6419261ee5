package com.lorvevio.wewars.utlis;

import android.content.Context;

public class StatusBarUtils {

	/** The system status bar height in px, or 0 when the system doesn't say. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
