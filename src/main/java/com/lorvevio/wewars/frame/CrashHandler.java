package com.lorvevio.wewars.frame;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to crash.log in the app's files directory,
 * then hands the crash on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true));
			out.println(new java.util.Date() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "crash.log not written", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
