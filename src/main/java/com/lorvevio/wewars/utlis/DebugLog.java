/*
 * Writes debug and error messages to the Android log under one shared tag, each prefixed with its
 * level.
 */
package com.lorvevio.wewars.utlis;

import android.util.Log;

public class DebugLog {
	public static void debug(String msg) {
		Log.d("---------------------------------------", "Debug:\t"+msg);
	}
	
	public static void error(String msg) {
		Log.e("---------------------------------------", "Error:\t"+msg);
	}
}
