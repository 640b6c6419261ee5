package com.lorvevio.wewars.utlis;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.List;

/**
 * What the device is and offers: its tier, id, process and network, and the system screens for
 * SMS, photos and cropping.
 */
public class DeviceTier {

	/**
	 * 1 to 3 by the heap the app may use: below tier 3 the paged screens keep a single page
	 * instead of one per zone.
	 */
	public static int getTier() {
		long mb = Runtime.getRuntime().maxMemory() >> 20;
		return mb >= 128 ? 3 : mb >= 64 ? 2 : 1;
	}

	/** ANDROID_ID, else (a device without one) the Wi-Fi MAC address, as BaseApplication.getDeviceInfo falls back. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			id = wifi.getConnectionInfo().getMacAddress();
		}
		return id;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The name of this process, e.g. "com.lorvevio.wewars:push"; null if not found. */
	public static String getProcessName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		for (int i = 0; processes != null && i < processes.size(); i++) {
			if (processes.get(i).pid == pid) {
				return processes.get(i).processName;
			}
		}
		return null;
	}

	/** Opens the SMS app with the text ready to send to phone. */
	public static void sendSms(Context context, String phone, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
	}

	/** Picks an image from the gallery: result 101, the image in the data. */
	public static void choosePhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		activity.startActivityForResult(intent, 101);
	}

	/** Takes a picture into output: result 102. */
	public static void takePhoto(Activity activity, Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 102);
	}

	/** Crops src to a square image written to output: result 103. */
	public static void cropPhoto(Activity activity, Uri src, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 192);
		intent.putExtra("outputY", 192);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		activity.startActivityForResult(intent, 103);
	}
}
