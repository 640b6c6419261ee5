/*
 * Decides how the IM kit alerts on incoming messages. The constructor sets three static flags from
 * UserData settings: a push setting of "OFF" means quiet, vibration only when that setting is
 * "ON", and sound unless it is "OFF". Static setters change the flags later. When not globally
 * quiet, needQuiet checks a per-sender entry in JavaDBMgr.
 */
package com.lorvevio.wewars.im;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.UserData;

public class CustomNotification extends IMNotification {
	public final static String SETTING_SAVE_File = "CustomNotification";
	public final static String SETTING_NEED_QUIET_KEY = "needQuiet";
	/**
	 * These flags are static, so all instances share them and each new instance overwrites them
	 * from UserData.
	 */
	private static boolean mNeedQuiet;
	private static boolean mNeedVibrator = true;
	private static boolean mNeedSound = true;

	public CustomNotification(Pointcut pointcut) {
		super(pointcut);
		
		mNeedQuiet = "OFF".equals(UserData.getString(AppConfig.NOTIFICATION_PUSH_KEY));
		// A missing vibrate setting means no vibration, while a missing sound setting leaves sound
		// on.
		mNeedVibrator = "ON".equals(UserData.getString(AppConfig.NOTIFICATION_VIBRATE_KEY));
		mNeedSound = !"OFF".equals(UserData.getString(AppConfig.NOTIFICATION_SOUND_KEY));
	}

	/**
	 * 外部设置是否需要在接收到消息时，手机不发出任何提示音
	 */
	public static void setNeedQuiet(boolean needQuiet) {
		mNeedQuiet = needQuiet;
	}

	/**
	 * 外部设置是否需要震动
	 */
	public static void setNeedVibrator(boolean needVibrator) {
		mNeedVibrator = needVibrator;
	}

	/**
	 * 外部设置是否需要发音
	 */
	public static void setNeedSound(boolean needSound) {
		mNeedSound = needSound;
	}

	/**
	 * 是否需要在接收到消息时，手机不发出任何提示音
	 */
	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		// The global quiet flag wins; otherwise the key for sender "abc" is "needQuietabc" in the
		// "CustomNotification" file, and only a value equal to "true", ignoring case, silences the
		// message.
		if (mNeedQuiet)
			return mNeedQuiet;
		else {
			String key = SETTING_NEED_QUIET_KEY + message.getAuthorUserId();
			String needQuite = JavaDBMgr.getInstance().getString(SETTING_SAVE_File, key);
			return "true".equalsIgnoreCase(needQuite);
		}
	}

	/**
	 * 是否需要震动
	 */
	@Override
	public boolean needVibrator(YWConversation conversation, YWMessage message) {
		return mNeedVibrator;
	}

	/**
	 * 是否需要发音
	 */
	@Override
	public boolean needSound(YWConversation conversation, YWMessage message) {
		return mNeedSound;
	}
}
