/*
 * Carries out the actions behind task entries and claims task rewards. runAction maps a numeric
 * task type to one of three things: a screen launch, a share whose result is reported to the
 * server, or a stamina-purchase popup. claimTaskReward sends a claim request and then updates gold
 * or stamina locally. The popup path runs setupStaminaPopup, which asks the server for stamina
 * state and starts a one-second countdown; buyStamina is wired to the popup's buy button. The two
 * static fields are shared by every popup, so only one countdown and one live time view exist at a
 * time, and the popup's dismiss callback clears both.
 */
package com.lorvevio.wewars.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvevio.wewars.R;
import com.lorvevio.wewars.core.MessageCodes;
import com.lorvevio.wewars.core.NetworkMgr;
import com.lorvevio.wewars.frame.AppConfig;
import com.lorvevio.wewars.frame.BaseActivity;
import com.lorvevio.wewars.frame.MainTabActivity;
import com.lorvevio.wewars.more.ExchangeActivity;
import com.lorvevio.wewars.more.PersonalInfoActivity;
import com.lorvevio.wewars.pvm.PVMRoomLobbyActivity;
import com.lorvevio.wewars.receivers.AlarmManagerReceiver;
import com.lorvevio.wewars.utlis.PhoneBindingHelper;
import com.lorvevio.wewars.utlis.ShareManager;
import com.lorvevio.wewars.utlis.UserData;
import com.lorvevio.wewars.widget.CustomPopupWindow;
import com.lorvevio.wewars.widget.StaminaPopupWindow;
import com.lorvevio.wewars.widget.Task_Get_Gold_Animation;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskAction {

	/**
	 * Callbacks back to the calling screen. onFinished carries the success flag of a reward claim,
	 * and onActionEnd signals either a share result or the stamina popup closing.
	 */
	public interface ITaskListener
	{
		void onFinished(boolean value);
		void onActionEnd();
	}
	
	/**
	 * The single countdown behind the stamina popup. startCountdown cancels and replaces it, and
	 * it is cleared when it reaches zero, when a purchase fills stamina, or when the popup is
	 * dismissed.
	 */
	private static Timer countdownTimer;
	
	/**
	 * Time view of the stamina popup that is open, or null once it is dismissed.
	 */
	private static volatile TextView staminaTimerView;
	
	/**
	 * Dispatches on type, and types with no case do nothing. Only types 1 and 4 ever call the
	 * listener, from the share result or the popup dismissal. Most other types relaunch
	 * MainTabActivity with CLEAR_TOP and an "index" extra, so an existing tab host is brought
	 * forward on the wanted tab.
	 */
	public static void runAction(final Activity activity, int type, final ITaskListener listener)
	{
		switch(type)
		{
		case 1:
		{
			String title = activity.getResources().getString(R.string.invitation_title, UserData.getUserName());
			String content = activity.getResources().getString(R.string.share_content, AppConfig.shareUrlPrefix + UserData.getUid());
			
			ShareManager smgr = ShareManager.getInstance();
			smgr.shareWeixinCircle(title, content, new SocializeListeners.SnsPostListener() {
				
			    @Override
			    public void onStart() {
			    }
				
				@Override
			    public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
			        String showText = "分享成功";
			        // A result code of 200 is the only case that reports the share to the server
			        // with MSG_16003; -101 and every other code just change the toast text. The
			        // listener is told in all three cases.
			        if(eCode == 200){
			        	NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16003, null, null);
			        } else if (eCode == -101){
			            showText = "分享失败[没有授权]";
			        } else{
			        	showText = "分享失败[" + eCode + "]";
			        }
			        if(listener != null)
			        	listener.onActionEnd();
			        Toast toast = Toast.makeText(activity, showText, Toast.LENGTH_SHORT);
			        toast.show();
			    }
			});
			break;
		}
		case 21:
			activity.startActivity(new Intent(activity, PVMRoomLobbyActivity.class));
			break;
		case 20:
			PhoneBindingHelper.startSmsVerification(activity);
			break;
		case 19:
			Intent friendRankIntent = new Intent(activity, MainTabActivity.class);
	        friendRankIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        friendRankIntent.putExtra("index", MainTabActivity.TAB_FRIEND_RANK);
	        activity.startActivity(friendRankIntent);
			break;
		case 13:
		case 16:
		case 105:
		{
			Intent intent = new Intent(activity, MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index", MainTabActivity.TAB_GAME);
	        activity.startActivity(intent);
			break;
		}
		case 6:
		case 14:
		case 102:
		{
			activity.startActivity(new Intent(activity, InviteFriendsActivity.class));
			break;
		}
		case 2:
		case 15:
		{
			activity.startActivity(new Intent(activity, PersonalInfoActivity.class));
			break;
		}
		case 4:
		{
			// Analytics attributes for this popup. buyStamina fills them with the purchase
			// outcome, and they are sent together with the dismiss type when the popup closes.
			final Map<String, String> record = new HashMap<String, String>();
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View contentView = inflater.inflate(R.layout.view_popup_stamina, null);
	        final CustomPopupWindow pop = new CustomPopupWindow(activity, contentView);
			setupStaminaPopup(activity, contentView, pop, record);
	        pop.setTitle("加满体力");
	        pop.setCallback(new CustomPopupWindow.IPopupWinCallback() {
	        	@Override
	        	public void dismiss(int type) {
	    			// Clearing staminaTimerView makes any pending refreshStaminaTimer response be
	    			// ignored. The countdown is then stopped so it no longer writes into the
	    			// closed popup's view.
	    			com.umeng.analytics.MobclickAgent.onEventValue(activity, "h_1", record, type);
	    			staminaTimerView = null;
	    			if(countdownTimer != null)
	    			{
	    				countdownTimer.cancel();
	    				countdownTimer = null;
	    			}
	    	    	if(listener != null)
	    	    		listener.onActionEnd();
	        	}

	        	@Override
	        	public void isShowed() {
	        	}
			});
	        ((BaseActivity)activity).playSound("index_add.mp3");
	        pop.show();
			break;
		}
		case 103:
		{
			Intent intent = new Intent(activity, MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index", MainTabActivity.TAB_RANK);
	        activity.startActivity(intent);
			break;
		}
		case 5:
		{
			Intent intent = new Intent(activity, ExchangeActivity.class);
			intent.putExtra("mode", 1);
			activity.startActivity(intent);
			break;
		}
		case 11:
		case 12:
		case 100:
		case 17:
		case 101:
		case 18:
		case 104:
		case 106:
		{
			Intent intent = new Intent(activity, MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index", MainTabActivity.TAB_HOME);
	        activity.startActivity(intent);
			break;
		}
		case 107:
		{
			Intent intent = new Intent(activity, MainTabActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        intent.putExtra("index", MainTabActivity.TAB_FRIEND_CONTACT);
	        activity.startActivity(intent);
			break;
		}
		case 108:
		case 109:
		{
			activity.startActivity(new Intent(activity, PVMRoomLobbyActivity.class));
			break;
		}
		}
		
	}
	
	/**
	 * Claims the reward of the task on the given line. On success, a reward type of 2 plays a gold
	 * animation from the start point to the end point and adds awardNum to gold only when that
	 * animation ends; any other type sets stamina to 5. The listener gets onFinished on both
	 * success and failure, but is not called if building the request throws.
	 */
	public static void claimTaskReward( final TaskActivity activity, final float startX, final float startY, final float endX, final float endY, 
			int line, final int awardNum, final int rewardType, final ITaskListener listener)
	{
		try {
			JSONObject data = new JSONObject();
			data.put("line", line);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_16002, data, new NetworkMgr.ICallback() {
				
				@Override
				public void onCompleted(JSONObject response, boolean success) {
					if(success)
					{
						if(2 == rewardType)
						{
							new Task_Get_Gold_Animation(activity, startX, startY, endX, endY){
								@Override
									public void TaskAnimationEnd() {
									// Gold is updated when the coins land rather than when the
									// response arrives, and the sound and counter refresh are
									// posted to the UI thread.
									UserData.setGold(UserData.getGold() + awardNum);
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											activity.playSound("index_money.mp3");
											activity.setGoldView();
										}
									});
								}
							};
						}
						else
						{
							UserData.setStamina(5);
						}
					}
					if(listener != null)
						listener.onFinished(success);
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills the popup with the current gold and wires the buy button. It records timerView as the
	 * live time view before asking for stamina state, so the identity check in refreshStaminaTimer
	 * matches this popup.
	 */
	private static void setupStaminaPopup(final Activity activity, View contentView, final CustomPopupWindow window, final Map<String, String> record) 
	{
		final TextView timerView = (TextView)contentView.findViewById(R.id.time_tv); 
		TextView goldView = (TextView)contentView.findViewById(R.id.gold_tv);
		goldView.setText(String.valueOf(UserData.getGold()));
		
		contentView.findViewById(R.id.buy_ll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buyStamina(activity, window, record, timerView);
				com.umeng.analytics.MobclickAgent.onEvent(activity, "h_2");
			}
		});
		
		staminaTimerView = timerView;
		refreshStaminaTimer(activity, timerView);
	}
	
	/**
	 * Checks locally first: fewer than 10 gold, or stamina already at 5, shows a toast and sends
	 * nothing. Otherwise the server performs the purchase and returns the new stamina and gold,
	 * which overwrite the local values.
	 */
	private static void buyStamina(final Activity activity, final CustomPopupWindow window, final Map<String, String> record, final TextView timerView ){
		if(UserData.getGold() < 10){
			Toast.makeText(activity, "钻石不够！", Toast.LENGTH_LONG).show();
			record.put("gold", "not enough");
			com.umeng.analytics.MobclickAgent.onEvent(activity, "h_4");
		} else if (UserData.getStamina() == 5){
			Toast.makeText(activity, "体力已满无法购买！", Toast.LENGTH_LONG).show();
		} else {
				JSONObject data = new JSONObject();
				try {
					data.put("ticket", UserData.getTicket());
					NetworkMgr.getInstance().sendWhenReady(MessageCodes.MSG_13001, data, new NetworkMgr.ICallback() {
						
						@Override
						public void onCompleted(JSONObject response, boolean success) {
							if(success)
							{
								com.umeng.analytics.game.UMGameAgent.buy("buy_stamina", 1, 10.0);
								com.umeng.analytics.game.UMGameAgent.setPlayerLevel(UserData.getGradeid());
								int stamina = response.optInt("stamina");
								UserData.setStamina(stamina);
								UserData.setGold(response.optInt("gold"));
								// Only a stamina of 5 in the response counts as a successful fill.
								// Any other value is recorded as a failed buy, and the countdown
								// is left running.
								if(stamina != 5)
									record.put("gold", "buy fail");
								else{
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Reads the shared field once into a local, so that
											// cancelling and clearing act on the same timer.
											Timer timer = countdownTimer;
											if(timer != null)
												timer.cancel();
											countdownTimer = null;
											timerView.setText("00:00");
											new StaminaPopupWindow(activity).show((BaseActivity)activity);
										}
									});
									record.put("gold", "buy ok");
									com.umeng.analytics.MobclickAgent.onEvent(activity, "h_3");
									
									// The TYPE_CANCEL_STAMINA broadcast to AlarmManagerReceiver is sent only
									// once stamina is full.
									Intent intent = new Intent(activity, AlarmManagerReceiver.class);
									intent.putExtra("type", AlarmManagerReceiver.TYPE_CANCEL_STAMINA);
									activity.sendBroadcast(intent);
								}
							}
						}
					}, activity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Asks the server for the user's info and starts the countdown from its stamina and
	 * expend_time fields. The response is used only while timerView is still the live time view;
	 * after a dismissal or a newer popup it is dropped.
	 */
	private static void refreshStaminaTimer(final Activity activity, final TextView timerView)
	{
		JSONObject data = new JSONObject();
		try {
			data.put("uid", 0);
			NetworkMgr.getInstance().sendRequest(MessageCodes.MSG_10004, data, new NetworkMgr.ICallback() {
				
				@Override
				public void onCompleted(JSONObject response, boolean success) {
					if(success && timerView == staminaTimerView)
					{
						JSONObject info = response.optJSONObject("user_info");
						startCountdown(activity, timerView, info.optInt("stamina"), info.optInt("expend_time"));
					}
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any running countdown. The first tick fires after one second and each tick
	 * decrements first, so the view first shows fixtime minus one. At zero the timer cancels
	 * itself, and it clears the shared field only if no newer timer has taken its place.
	 */
	private static void startCountdown(final Activity activity, final TextView timerView, int stamina, int time) 
	{
		if(countdownTimer != null)
			countdownTimer.cancel();
		final Timer timer = new Timer();
		countdownTimer = timer;
		final int fixtime = calcCountdownSeconds(stamina, time);
		TimerTask task = new TimerTask() {
			int seconds = fixtime;
			@Override
			public void run() {
				seconds--;
				if (seconds <= 0){
					seconds = 0;
					timer.cancel();
					if (countdownTimer == timer)
						countdownTimer = null;
				}
				// TimerTask runs on the timer's own thread, so the text update is posted to the UI
				// thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timerView.setText(formatTime(seconds));
					}
				});
			}
		};
		timer.schedule(task, 1000, 1000);
	}
	
	// remaining seconds until stamina is full
	private static int calcCountdownSeconds(int stamina, int time){
		int minute = time / 60;
		minute += (4 - stamina) * 15;
		if(minute < 0) minute = 0;
		return (time - 60 * (time / 60) + minute * 60);
	}
	
	/**
	 * Formats seconds as mm:ss with each part padded to two digits; for example, 1930 gives
	 * "32:10". Minutes of 100 or more print all their digits, and startCountdown never passes a
	 * value below 0.
	 */
	private static String formatTime(int seconds)
	{
		int minute = seconds/60;
		int second = seconds - minute * 60;
		
		String mstr = String.valueOf(minute);
		if(minute < 10) mstr = "0" + minute;
		String sstr = String.valueOf(second);
		if(second < 10) sstr = "0" + second;
		return mstr + ":" + sstr;
	}
}
