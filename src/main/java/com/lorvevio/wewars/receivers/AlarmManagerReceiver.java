/*
 * Runs the game's local reminders: weekly world-rank and nightly friends-rank notifications, and a
 * one-off stamina-full notification. Every action arrives as a broadcast to this receiver with an
 * int "type" extra, and onReceive dispatches on it. The rank reminders repeat by chaining: each
 * one-shot alarm fires a show method, which posts the notification and then broadcasts the
 * matching *_ALARM type back here to arm the next alarm. The cancel types rebuild the
 * PendingIntent a schedule method registered and remove it from AlarmManager.
 */
package com.lorvevio.wewars.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.frame.LogoActivity;
import com.lorvevio.wewars.frame.MainTabActivity;

import java.util.Calendar;
import java.util.TimeZone;

public class AlarmManagerReceiver extends BroadcastReceiver {
	/**
	 * Types 0 and 1 are what the scheduled alarms carry, so they mean "post the notification now";
	 * types 3 to 9 are requests to schedule or cancel.
	 */
	public static final int TYPE_FRIENDS_RANK = 0;
	public static final int TYPE_RANK = 1;

	//alarm types
	public static final int TYPE_FRIENDS_RANK_ALARM = 3;
	public static final int TYPE_RANK_ALARM = 4;
	public static final int TYPE_STAMINA_DELAYED = 5;
	public static final int TYPE_STAMINA_FULL = 6;
	/**
	 * Each cancel type maps to a pair (request code, delivered type) that must match the schedule
	 * method's PendingIntent exactly, or the lookup in cancelAlarm finds nothing.
	 */
	public static final int TYPE_CANCEL_STAMINA = 7;
	public static final int TYPE_CANCEL_FRIENDS_RANK = 8;
	public static final int TYPE_CANCEL_RANK = 9;
	
	/**
	 * Each notification is built once per receiver instance on first use and reused later, with
	 * only its "when" timestamp refreshed.
	 */
	private Notification friendsRankNotification;
	private Notification rankNotification;
	private Notification staminaNotification;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// An intent with no "type" extra yields -1 and falls to the default branch, which arms
		// both rank alarms.
		int type = intent.getIntExtra("type", -1);
		switch (type) {
		case TYPE_FRIENDS_RANK:
			showFriendsRankNotification(context);
			break;
		case TYPE_RANK:
			showRankNotification(context);
			break;
		case TYPE_FRIENDS_RANK_ALARM:
			scheduleFriendsRankAlarm(context);
			break;
		case TYPE_RANK_ALARM:
			scheduleRankAlarm(context);
			break;
		case TYPE_STAMINA_DELAYED:
			// A missing "millis" extra becomes -1, which is passed to AlarmManager unchanged as
			// the trigger time.
			scheduleStaminaAlarm(context, intent.getLongExtra("millis", -1));
			break;
		case TYPE_STAMINA_FULL:
			showStaminaNotification(context);
			break;
		case TYPE_CANCEL_STAMINA:
			cancelAlarm(context, TYPE_STAMINA_DELAYED, TYPE_STAMINA_FULL);
			break;
		case TYPE_CANCEL_FRIENDS_RANK:
			cancelAlarm(context, TYPE_FRIENDS_RANK_ALARM, TYPE_FRIENDS_RANK);
			break;
		case TYPE_CANCEL_RANK:
			cancelAlarm(context, TYPE_RANK_ALARM, TYPE_RANK);
			break;
		default:
			scheduleFriendsRankAlarm(context);
			scheduleRankAlarm(context);
			break;
		}
	}

	/**
	 * 每周一早上8点更新周排行榜
	 * @param context
	 */
	private void scheduleRankAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent it = new Intent(context, AlarmManagerReceiver.class);
        it.putExtra("type", TYPE_RANK);
        // The request code must stay TYPE_RANK_ALARM, because cancelAlarm looks the alarm
        // up by that type. Extras are not part of PendingIntent matching, so the request code is
        // what identifies this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_RANK_ALARM, it, PendingIntent.FLAG_UPDATE_CURRENT);
        // Times are computed in the Hong Kong zone, so 08:00 means Hong Kong time whatever the
        // device zone is; nowc keeps the current instant for the comparison below.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        Calendar nowc = (Calendar) c.clone();
        // Setting DAY_OF_WEEK moves c to Monday of the calendar's current week, which can be
        // earlier or later than now.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);   //每周一      主要指的是Calendar时间，
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        int isBefore = c.compareTo(nowc);
        //小于当前时间，则延后一周
        if(isBefore == -1 || isBefore == 0){
        	c.add(Calendar.DAY_OF_MONTH, 7);
        }
        // set is a single shot; the weekly repeat comes from showRankNotification re-arming this
        // alarm after it fires.
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

	/**
	 * 显示本周排行榜已更新消息
	 * @param context
	 */
	private void showRankNotification(Context context) {
		// The tap target is the launcher activity LogoActivity, with an "index" extra naming the
		// world-rank tab.
		if (rankNotification == null) {
    		String msg = context.getString(R.string.rank_updated);
        	rankNotification = new Notification();
    		rankNotification.icon = R.drawable.icon;
    		rankNotification.tickerText = msg;
    		Intent startLoadingPageIntent = new Intent(Intent.ACTION_MAIN);
        	startLoadingPageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	startLoadingPageIntent.setComponent(new ComponentName(context.getPackageName(), LogoActivity.class.getName()));
        	startLoadingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        	startLoadingPageIntent.putExtra("index", MainTabActivity.TAB_WORLD_RANK);
        	// 1001 is both this PendingIntent's request code and the notification id below, so
        	// each new post replaces the earlier rank notification rather than stacking.
        	PendingIntent contentIntent = PendingIntent.getActivity(context, 1001, startLoadingPageIntent, 0);
        	rankNotification.setLatestEventInfo(context, msg, "点击查看", contentIntent);
        	rankNotification.defaults=Notification.DEFAULT_ALL;
    	}
        
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	rankNotification.when = System.currentTimeMillis();
        notificationManager.notify(1001, rankNotification);
        
        //安排下个星期通知
        Intent it = new Intent(context, AlarmManagerReceiver.class);
        it.putExtra("type", TYPE_RANK_ALARM);
        context.sendBroadcast(it);
	}
	
	/**
	 * 每天晚上10:30更新好友排行榜
	 * @param context
	 */
	private void scheduleFriendsRankAlarm(Context context) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent it = new Intent(context, AlarmManagerReceiver.class);
        it.putExtra("type", TYPE_FRIENDS_RANK);
        // The request code must stay TYPE_FRIENDS_RANK_ALARM for cancelAlarm to find this
        // alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_FRIENDS_RANK_ALARM, it, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Hongkong"));
        // If 22:30 today has already passed, the date moves forward one day before the time fields
        // are set. Example: at 22:45 the hour is 22 and the minute is at least 30, so the alarm is
        // 22:30 tomorrow; at 21:00 it is 22:30 today.
        if(c.get(Calendar.HOUR_OF_DAY) > 22)
        	c.add(Calendar.DAY_OF_MONTH, 1);
        else if(c.get(Calendar.HOUR_OF_DAY) == 22 && c.get(Calendar.MINUTE) >= 30)
        	c.add(Calendar.DAY_OF_MONTH, 1);
        
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 30);
        c.set(Calendar.SECOND, 0);
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}
		
	/**
	 * 显示好友排行榜已更新消息
	 * @param context
	 */
	private void showFriendsRankNotification(Context context) {
		if (friendsRankNotification == null) {
    		String msg = context.getString(R.string.friends_rank_updated);
        	friendsRankNotification = new Notification();
    		friendsRankNotification.icon = R.drawable.icon;
    		friendsRankNotification.tickerText = msg;
    		Intent startLoadingPageIntent = new Intent(Intent.ACTION_MAIN);
        	startLoadingPageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        	startLoadingPageIntent.setComponent(new ComponentName(context.getPackageName(), LogoActivity.class.getName()));
        	startLoadingPageIntent.putExtra("index", MainTabActivity.TAB_FRIEND_RANK);
        	startLoadingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        	// Request code and notification id 1000 are kept separate from the world-rank 1001 so
        	// that the two notifications can be shown at once.
        	PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, startLoadingPageIntent, 0);
        	friendsRankNotification.setLatestEventInfo(context, msg, "点击查看", contentIntent);
        	friendsRankNotification.defaults=Notification.DEFAULT_ALL;
    	}
        
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	friendsRankNotification.when = System.currentTimeMillis();
        notificationManager.notify(1000, friendsRankNotification);
        
        //安排下次通知
        Intent it = new Intent(context, AlarmManagerReceiver.class);
        // This re-arms the nightly alarm through onReceive, which keeps the daily cycle going.
        it.putExtra("type", TYPE_FRIENDS_RANK_ALARM);
        context.sendBroadcast(it);
	}
	
	/**
	 * 安全下次体力已经充满的提醒
	 * @param context
	 * @param time
	 */
	private void scheduleStaminaAlarm(Context context, long time) {
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent it = new Intent(context, AlarmManagerReceiver.class);
        it.putExtra("type", TYPE_STAMINA_FULL);
        // The request code is TYPE_STAMINA_DELAYED, which TYPE_CANCEL_STAMINA passes to
        // cancelAlarm. Scheduling again replaces the earlier stamina alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, TYPE_STAMINA_DELAYED, it, PendingIntent.FLAG_UPDATE_CURRENT);
        // time is an absolute wall-clock instant in epoch milliseconds, as RTC_WAKEUP requires,
        // and not a delay from now.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}
	
	/**
	 * 显示体力充满消息
	 * @param context
	 */
	private void showStaminaNotification(Context context) {
		if (staminaNotification == null) {
    		String msg = context.getString(R.string.stamina_full);
    		staminaNotification = new Notification();
    		staminaNotification.icon = R.drawable.icon;
    		staminaNotification.tickerText = msg;
    		Intent startLoadingPageIntent = new Intent(Intent.ACTION_MAIN);
    		startLoadingPageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    		startLoadingPageIntent.setComponent(new ComponentName(context.getPackageName(), LogoActivity.class.getName()));
    		startLoadingPageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    		// Unlike the rank notifications, no "index" extra is set, so tapping opens
    		// LogoActivity without choosing a tab.
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 1002, startLoadingPageIntent, 0);
    		staminaNotification.setLatestEventInfo(context, msg, "点击查看", contentIntent);
    		staminaNotification.defaults=Notification.DEFAULT_ALL;
    	}
        
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	staminaNotification.when = System.currentTimeMillis();
        // Id 1002 means a repeated stamina notification replaces the one already shown.
        notificationManager.notify(1002, staminaNotification);
	}
	
	/**
	 * 注销alarm
	 * @param context
	 * @param alarmType
	 * @param notifyType
	 */
	private void cancelAlarm(Context context, int alarmType, int notifyType){
		Intent it = new Intent(context, AlarmManagerReceiver.class);
		it.putExtra("type", notifyType);
        // alarmType is used as the request code and notifyType as the extra, so together they
        // rebuild the same PendingIntent the schedule method created. FLAG_NO_CREATE only looks up
        // an existing one and never registers a new one, so it is null when no alarm was set.
        PendingIntent pi = PendingIntent.getBroadcast(context, alarmType, it, PendingIntent.FLAG_NO_CREATE);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // When no matching alarm exists, the lookup returns null and nothing is cancelled.
        if (pi != null) am.cancel(pi);
	}
}
