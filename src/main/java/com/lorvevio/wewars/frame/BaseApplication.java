/*
 * Sets up the process and tracks whether the app is in the foreground or background. onCreate
 * installs the crash handler, then returns early in the TCMS service process and in processes
 * whose name contains ":push" or ":remote", so OpenIM, database, locale, image loader, network,
 * sound and push-click setup run only in the main process. Activities call
 * applicationWillEnterForeground and applicationWillEnterBackground from onResume and onPause. The
 * shared mIsBackground flag lets a quick switch between activities cancel background work:
 * Cocos2dx hears of the background after one second, and the network stops after three minutes.
 */
package com.lorvevio.wewars.frame;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.wxlib.util.SysUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.core.SoundManager;
import com.lorvevio.wewars.friends.NewFriendsActivity;
import com.lorvevio.wewars.im.OpenIMHelper;
import com.lorvevio.wewars.utlis.AppUtils;
import com.lorvevio.wewars.utlis.DeviceTier;
import com.lorvevio.wewars.utlis.GameDataManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.LocaleManager;
import com.lorvevio.wewars.utlis.MediaUtils;
import com.lorvevio.wewars.utlis.ResHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class BaseApplication extends Application implements Runnable {
	/**
	 * The score maps are created in init(); the other match fields below start as null or 0 and
	 * are filled elsewhere.
	 */
	public HashMap<String, Integer> myScore;
	public HashMap<String, Integer> rivalScore;
	public JSONArray gameData;
	public int round;
	public String pkid = null;
	private Handler mHandler;
	private Handler mNetworkStopHandler;
	/**
	 * Starts true, so the first activity onResume counts as entering the foreground and triggers a
	 * reconnect.
	 */
	private AtomicBoolean mIsBackground = new AtomicBoolean(true);
	public boolean IsRegistered = false;
	private static ImageLoaderConfiguration config = null;
	private static File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/werwars/Pic/");

	public JSONObject rivalData = null;

    @Override
    public void onCreate() {
        super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installed before the process checks, so it is set up in every process, including those
		// that return early.
		crashHandler.init(this);

        // 将SysUtil内的上下文设置为ApplicationContext
        SysUtil.setApplication(this);
        //判断是否是TCMS服务进程，如果是，则不执行下面的App初始化逻辑
        if (SysUtil.isTCMSServiceProcess(this)) {
            return;
        }
		// 获取当前进程名
		String processName = DeviceTier.getProcessName(this);
		// 根据进程名，判断是哪一个进程,是否需要跳过onCreate()函数后续逻辑
		if (processName != null) {
			// When the process name is null this check is skipped and the full setup runs.
			boolean defaultProcess = processName.contains(":push")
							|| processName.contains(":remote");
			if (defaultProcess)
				return;
		}

		initAppForMainProcess();
    }

	private void initAppForMainProcess() {
		initOpenIM();
		// 初始化数据库
		JavaDBMgr.getInstance().init(this);
		LocaleManager.getInstance().init(this);
		// 初始化数据
		init();
		initImageLoader(this);
		//初始化网络模块
		NetworkMgr.getInstance().init(this);
		SoundManager.getInstance().setContext(this);

		GameDataManager.getInstance().setContext(this);
		ResHelper.getInstance().setContext(this);

		// Both handlers are built on the thread running onCreate, the main thread, so their posts
		// run there; they stay null in processes that returned early.
		mHandler = new Handler();
		mNetworkStopHandler = new Handler();



		UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void launchApp(Context context, final UMessage msg) {
				super.launchApp(context, msg);
			}

			@Override
			public void dealWithCustomAction(final Context context, final UMessage msg) {
				// Posting to the main looper makes startActivity run on the UI thread, whatever
				// thread delivers the message.
				Handler handler = new Handler(getMainLooper());

				handler.post(new Runnable() {

					@Override
					public void run() {
						for (Map.Entry<String, String> entry : msg.extra.entrySet()) {
							String key = entry.getKey();
							String value = entry.getValue();
							// Map keys are unique, so at most one "k" entry exists and the friends
							// screen opens at most once per message.
							if (key.equals("k")&&(value.equals("15001")||value.equals("15002"))){
								Intent intent = new Intent(context, NewFriendsActivity.class);
								// context need not be an Activity, and starting an activity from such
								// a context needs NEW_TASK. SINGLE_TOP reuses an instance already
								// on top.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								context.startActivity(intent);
							}
						}
					}
				});
			}
		};
		PushAgent.getInstance(this).setNotificationClickHandler(umengNotificationClickHandler);
	}

	public boolean IsBackground() {
        return mIsBackground.get();
    }

    /**
     * Builds a JSON string with "mac" and "device_id". device_id falls back to the MAC address
     * when the telephony id is empty, then to ANDROID_ID when that is also empty; any exception,
     * such as a missing permission, is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try{
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // org.json drops the key when the value is null, so a null MAC leaves "mac" out of the
            // result.
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * 初始化数据
	 */
	private void init() {
		myScore = new HashMap<String, Integer>();
		rivalScore = new HashMap<String, Integer>();
	}

    /**
     * 初始化OpenIM SDK
     */
    private void initOpenIM() {
        OpenIMHelper.getInstance().init(this);
		OpenIMHelper.getInstance().bindAdvices();
		YWChannel.c(false);
		OpenIMHelper.getInstance().clearContactCache();
    }
	public static void initImageLoader(final Context context) {
		Point pt = new Point();
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getSize(pt);
		// LIFO order serves the newest requests first, and only one size per URI is kept in
		// memory. Disk copies are scaled to at most the screen size and saved as PNG at quality 70
		// under an MD5 name of the URI. config is static and replaced on every call.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiscCache(cacheDir, new Md5FileNameGenerator()))
				.discCacheExtraOptions(pt.x, pt.y, Bitmap.CompressFormat.PNG, 70, null)
				// UIL's BitmapProcessor sees no URI, so the crop runs in the decoder, which decodes
				// the download for the disk cache under its own URI.
				.imageDecoder(new BaseImageDecoder(false) {
					@Override
					public Bitmap decode(ImageDecodingInfo info) throws IOException {
						String imageUri = info.getImageUri();
						Bitmap bitmap = super.decode(info);
						// Only URIs ending in "wewars=cc" are cropped. The circle width is the
						// bitmap width capped at 192 dp in pixels: at 2 px per dp, a 500 px wide
						// image gives 384 and a 300 px one keeps 300. The source bitmap is
						// recycled once the circular copy exists.
						if (bitmap != null && imageUri.endsWith("wewars=cc")) {
							int nwidth = bitmap.getWidth();
							int maxWidth = (int)AppUtils.dpToPx(context.getResources(), 192);
							int minWidth = nwidth <= maxWidth ? nwidth : maxWidth;

							Bitmap b = MediaUtils.toCircleBitmap(bitmap, minWidth);
							bitmap.recycle();
							bitmap = b;
						}
						return bitmap;
					}
				}).build();
		ImageLoader.getInstance().init(config);
	}

	// 离开应用程序时
	public void applicationWillEnterBackground() {
        // Acts only on the first pause after being in the foreground, so repeated calls do not
        // restart the timers.
        if (!mIsBackground.get()) {
            mIsBackground.set(true);
			// Removing first keeps a single pending one-second check; run() tells Cocos2dx only if
			// no onResume cleared the flag in between.
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, 1000L);
			// Clears any earlier stop timer; after 180000 ms (3 * 60 * 1000) the network stops
			// only if the app is still in the background.
			mNetworkStopHandler.removeCallbacksAndMessages(null);
			mNetworkStopHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mIsBackground.get()) {
						NetworkMgr.getInstance().stop();
					}
				}
			}, 3 * 60 * 1000);
        }
	}

	// 进入应用时
	public void applicationWillEnterForeground() {
		// Only the first resume after going to the background notifies Cocos2dx and reconnects;
		// the pending delayed tasks then see the flag false and do nothing.
		if (mIsBackground.get()) {
            mIsBackground.set(false);
			Cocos2dxHelper.onEnterForeground();
			NetworkMgr.getInstance().reconnect();
        }
	}

	@Override
	public void run() {
		if (mIsBackground.get()) {
			Cocos2dxHelper.onEnterBackground();
		}
	}
}
