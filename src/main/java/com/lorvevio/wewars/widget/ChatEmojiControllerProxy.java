/*
 * Links an emoji grid to a layer that shows emoji bubbles, and removes each bubble a fixed time
 * after it appears. Grid selections go to the listener and lock the grid for one second. addEmoji
 * and removeEmoji post messages to EmojiHandler, which calls the layer on the thread whose looper
 * the handler was bound to at construction. After an add, the handler passes the returned id back
 * through onAddedChatEmoji, which keeps one id and deadline per position and starts a cleanup
 * timer. The timer thread and that callback share the arrays and the timer field under this
 * object's lock.
 */
package com.lorvevio.wewars.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lorvevio.wewars.R;

import java.util.Timer;
import java.util.TimerTask;

public class ChatEmojiControllerProxy implements OnAddedChatEmojiCallBack {
	private ChatEmojiPannel emojiPannel;
	private ChatEmojiShowLayer showLayer;
	private Context context;
	private Handler handler;
	private int[] emojiIds;
	private Timer cleanupTimer;
	
	private long[] expireTimes;
	/**
	 * Lifetime of a shown emoji; with the 100 ms timer period, removal comes between 3000 and
	 * about 3100 ms after the add.
	 */
	public static final int EXPIRE_DELAY_MS = 3000;
	
	public interface ChatEmojiControllerListener {
		void onUserSelectedEmoji(int itemId);
	}
	
	private ChatEmojiControllerListener listener;
	static class EmojiHandler extends Handler {
		public static final int WHAT_ADD = 1;
		public static final int WHAT_REMOVE = 2;
		
		private ChatEmojiShowLayer showLayer;
		private OnAddedChatEmojiCallBack callback;
		
		public EmojiHandler(ChatEmojiShowLayer showLayer, OnAddedChatEmojiCallBack callback) {
			this.showLayer = showLayer;
			this.callback = callback;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The layer's add result is the id used later for removal, and remove messages carry
			// that id in arg1.
			switch(msg.what) {
			case WHAT_ADD:{
				EmojiMessage message = (EmojiMessage)msg.obj;
				int result = this.showLayer.addChatEmojiWithEmojiId(message.emojiId, message.styleUp, message.anchorRect);
				this.callback.onAddedChatEmoji(message.position, result);
			}
			break;
			case WHAT_REMOVE:{
				int primaryId = msg.arg1;
				this.showLayer.removeChatEmojiWithPrimaryId(primaryId);
			}
			break;
			}
		}

	}
	
	static class EmojiMessage {
		public int emojiId;
		public boolean styleUp;
		public Rect anchorRect;
		public int position;
	}
	
	public ChatEmojiControllerProxy(Context context, ChatEmojiPannel pannel, ChatEmojiShowLayer layer) {
		this.context = context;
		this.emojiPannel = pannel;
		this.showLayer = layer;
		init();
	}
	
	private void init() {
		this.handler = new EmojiHandler(this.showLayer, ChatEmojiControllerProxy.this);
		// Eight slots indexed by position, so positions must be 0 to 7; a stored id of 0 marks a
		// free slot.
		emojiIds = new int[8];
		expireTimes = new long[8];
		emojiPannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(emojiPannel.isDisable()){
					Toast.makeText(context, R.string.chat_emoji_pannel_fast_chat, Toast.LENGTH_SHORT).show();
				}else{
					// Locks the grid before notifying and unlocks it 1000 ms later on the
					// handler's thread, so another tap within that second only shows the toast.
					emojiPannel.setDisable(true);
					if(listener != null){
						listener.onUserSelectedEmoji((int)id);
					}
					// 延迟1秒解锁
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							emojiPannel.setDisable(false);
						}
					}, 1000);
				}		
			}
		});
	}
	
	public void setListener(ChatEmojiControllerListener listener){
		this.listener = listener;
	}
	
	public void addEmoji(int emojiId, int position, Rect anchorRect){
		// Positions 0 to 3 show the bubble above its anchor, and 4 to 7 show it below.
		boolean styleUp = position <= 3 ? true : false;
		sendAddMessage(position, emojiId, styleUp, anchorRect);
	}
	
	public void removeEmoji(int primaryId) {
		sendRemoveMessage(primaryId);
	}
	
	private void startCleanupTimer() {
		if(this.cleanupTimer == null) {
			this.cleanupTimer = new Timer();
			this.cleanupTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, first at once and then every 100 ms. It
					// takes the same lock as onAddedChatEmoji, so a slot is never scanned while it
					// is being replaced.
					synchronized(ChatEmojiControllerProxy.this) {
						long currentTime = System.currentTimeMillis();
						for(int i = 0, c = emojiIds.length; i < c; i++) {
							expireEmoji(i, currentTime);
						}
					
						if(showLayer.getChatEmojiCount() == 0) {
							// Cancelling from inside the task lets the current run finish, and the
							// cleared field lets the next add start a new timer.
							stopCleanupTimer();
						}
					}
				}
			}, 0, 100);
		}
	}
	
	private void stopCleanupTimer() {
		this.cleanupTimer.cancel();
		this.cleanupTimer = null;
	}
	
	private int getEmojiId(int position) {
		return this.emojiIds[position];
	}
	
	private void expireEmoji(int position, long currentTime) {
		int emojiId = this.emojiIds[position];
		if(emojiId == 0) {
			return;
		}
		long expireTime = expireTimes[position];
		if(currentTime >= expireTime) {
			sendRemoveMessage(emojiId);
			this.emojiIds[position] = 0;
			this.expireTimes[position] = 0;
		}
	}

	private void storeEmoji(int position, int emojiId) {
		this.emojiIds[position] = emojiId;
		this.expireTimes[position] = newExpireTime();
	}
	
	private long newExpireTime() {
		return System.currentTimeMillis() + EXPIRE_DELAY_MS;
	}
	
	@Override
	public synchronized void onAddedChatEmoji(int position, int primaryId) {
		// Removes the bubble stored at this position so the new one replaces it; for a free slot
		// this posts a removal for id 0.
		sendRemoveMessage(getEmojiId(position));
		storeEmoji(position, primaryId);
		startCleanupTimer();
	}
	
	private void sendAddMessage(int position, int emojiId, boolean styleUp, Rect anchorRect) {
		EmojiMessage message = new EmojiMessage();
		message.emojiId = emojiId;
		message.styleUp = styleUp;
		message.anchorRect = anchorRect;
		message.position = position;
		
		Message handlerMessage = new Message();
		handlerMessage.what = EmojiHandler.WHAT_ADD;
		handlerMessage.obj = message;
		
		this.handler.sendMessage(handlerMessage);
	}
	
	private void sendRemoveMessage(int primaryId) {
		Message message = new Message();
		message.what = EmojiHandler.WHAT_REMOVE;
		message.arg1 = primaryId;
		this.handler.sendMessage(message);
	}
}
