/*
 * Writes the given log text into a file inside a timestamped temporary directory, then zips that
 * directory. The zip is named from the timestamp and a user id read from preferences, and the
 * ZipProcessor's result is returned. The "/openim/" folder on external storage is used when the
 * storage is mounted; otherwise the app's internal files directory is used. A null context only
 * logs an error and returns null. The zip name is kept in a static field for getLastZipName.
 */
package com.alibaba.mobileim.log;

import android.content.Context;
import android.os.Environment;

import com.alibaba.mobileim.channel.flow.FlowResult;
import com.alibaba.mobileim.channel.flow.processor.ZipProcessor;
import com.alibaba.mobileim.channel.util.FileUtil;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.channel.util.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogUploader {

	private static final String TAG = "LogUpload";
	private static final String LOG_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/openim/";
	private static String lastZipName;

	public static FlowResult uploadMonitorLog(String logContentEncrypted,
			Context context) {
		FlowResult result = null;
		// With a null context the result stays null, so callers must check for null before reading
		// result.success.
		if (context == null) {
			LogHelper
					.e(TAG, "executeMonitor method context:" + context);
		} else {
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS",
					Locale.getDefault()).format(new Date());
			String tempDir = LOG_DIR + timeStamp;
			String zipDir = LOG_DIR;

			String status = null;

			status = Environment.getExternalStorageState();
			// Without mounted external storage, the temp file and the zip go under the app's
			// internal files dir instead.
			if (status == null || !status.equals(Environment.MEDIA_MOUNTED)) {
				// solution to not sdcard
				tempDir = context.getFilesDir().getAbsolutePath() + timeStamp;
				zipDir = context.getFilesDir().getAbsolutePath() + "/";
			} else {
				// check if dir exist
				File dir = new File(LOG_DIR);
				if (!dir.exists()) {
					// mkdir creates only the last directory level, and its return value is not
					// checked.
					dir.mkdir();
				}
			}
			// The name has the form "<yyyyMMdd_HHmmssSSS>_<user id>_openim_monitor.zip". It is
			// stored before zipping, so it is set even when the zip fails.
			lastZipName = timeStamp + "_"
					+ PrefsHelper.getString("last_user_id_for_log")
					+ "_openim_monitor.zip";
			String targetZipName = zipDir + lastZipName;
			LogHelper
					.i(TAG, targetZipName);
			FileUtil.writeFile(tempDir, "log_monitor.log",
					logContentEncrypted.getBytes());

			ZipProcessor zp = new ZipProcessor(targetZipName, tempDir);
			result = zp.process();
			// This method deletes the zip and the temporary directory only on failure; after a
			// successful zip, the temporary directory is not removed here.
			if (!result.success) {
				File f = new File(targetZipName);
				File temp = new File(tempDir);
				FileUtil.deleteFile(f);
				FileUtil.deleteFile(temp);
			}

		}
		return result;
	}

	/**
	 * Returns null until the first call to uploadMonitorLog with a non-null context.
	 */
	public static String getLastZipName() {
		return lastZipName;
	}
}
