/*
 * Hooks into the IM kit's chat screen: it adds a challenge item to the reply bar of one-to-one
 * chats, builds custom message views through CustomMessageFactory, and offers static helpers that
 * send challenge, accept and cancel messages. A click on the challenge item checks a
 * per-conversation expiry time kept through JavaDBMgr, blocks repeats within 30 seconds and
 * otherwise sends a challenge with a new id. Every send goes through sendP2PMessage, which wraps a
 * body in a custom message; the id-based overload first looks the conversation up through
 * OpenIMHelper.
 */
package com.lorvevio.wewars.im;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.lorvevio.wewars.R;
import com.lorvevio.wewars.im.custommsg.CustomMessageFactory;
import com.lorvevio.wewars.im.custommsg.challenge.ChatChallengeManager;
import com.lorvevio.wewars.utlis.JavaDBMgr;
import com.lorvevio.wewars.utlis.ResHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面扩展菜单
 */
public class CustomChattingFunctions extends BaseAdvice implements
		CustomChattingReplyBarItemAdvice, CustomMessageViewWithoutHeadAdvice {
	/**
	 * Id shared by getReplybarItems and onReplyBarItemClick to recognize the challenge item.
	 */
	private static final int ITEM_CHALLENGE_GAMER = 1;

	public CustomChattingFunctions(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) {
		List<ReplyBarItem> replyBarItemList = new ArrayList<ReplyBarItem>();

		// Only one-to-one chats get the item; other conversation types get an empty list.
		if (conversation.getConversationType() == YWConversationType.P2P) {
			ReplyBarItem challengeGameItem = new ReplyBarItem();
			challengeGameItem.setItemId(ITEM_CHALLENGE_GAMER);
			challengeGameItem.setItemImageRes(R.drawable.icon_chatting_extra_challenge);
			challengeGameItem.setItemLabel("挑战");
			replyBarItemList.add(challengeGameItem);
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			
		}

		return replyBarItemList;
	}

	@Override
	public void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem,
			YWConversation conversation) {
		if (conversation.getConversationType() == YWConversationType.P2P) {
			if (replyBarItem.getItemId() == ITEM_CHALLENGE_GAMER) {
				// One key per conversation, so each chat has its own cooldown.
				String key = "ChallengeActiveTime" + conversation.getConversationId();
				Object value = JavaDBMgr.getMemory(key);
				// The stored value is an expiry time in milliseconds: a click at 1,000,000 stores
				// 1,030,000, and any click before then shows the repeat toast.
				if (value != null && System.currentTimeMillis() < (long) value) {
					Toast.makeText(fragment.getActivity(), R.string.custom_msg_repeat_challenge, Toast.LENGTH_SHORT).show();
				} else {
					// The expiry is stored before sending, so the cooldown starts with this click.
					JavaDBMgr.putMemory(key, System.currentTimeMillis() + 30000L);
					sendP2PChallengeMessage(conversation, ChatChallengeManager.getInstance().generateId());
				}
			}
		} else if (conversation.getConversationType() == YWConversationType.Tribe) {
			
		}
	}

	@Override
	public View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage ywMessage,
			YWConversation conversation) {
		// Every message view without a head is built by the factory from the message itself.
		return CustomMessageFactory.createView(fragment.getActivity(), ywMessage);
	}

	/**
	 * Builds a body from a resource summary and factory JSON carrying the challenge id, then sends
	 * it in the given conversation.
	 */
	public static void sendP2PChallengeMessage(YWConversation conversation, String challengeId) {
		YWMessageBody body = new YWMessageBody();
		body.setSummary(ResHelper.getInstance().getString(R.string.custom_msg_challenge_summary));
		body.setContent(CustomMessageFactory.createChallengeJson(challengeId));
		sendP2PMessage(conversation, body);
	}
	
	/**
	 * Like the challenge send, but with accept content, and it finds the conversation by id.
	 */
	public static void sendP2PAcceptChallengeMessage(String conversationId, String challengeId) {
		YWMessageBody body = new YWMessageBody();
		body.setSummary(ResHelper.getInstance().getString(R.string.custom_msg_accept_challenge_summary));
		body.setContent(CustomMessageFactory.createAcceptJson(challengeId));
		sendP2PMessage(conversationId, body);
	}
	
	public static void sendP2PCancelChallengeMessage(String conversationId, String challengeId) {
		YWMessageBody body = new YWMessageBody();
		body.setSummary(ResHelper.getInstance().getString(R.string.custom_msg_cancel_challenge_summary));
		body.setContent(CustomMessageFactory.createCancelJson(challengeId));
		sendP2PMessage(conversationId, body);
	}
	
	/**
	 * Resolves the id through the IM kit's conversation service, then calls the overload, which
	 * calls getMessageSender on the result.
	 */
	public static void sendP2PMessage(String conversationId, YWMessageBody body) {
		sendP2PMessage(OpenIMHelper.getInstance().getIMKit().getConversationService().getConversationByConversationId(conversationId), body);
	}
	
	public static void sendP2PMessage(YWConversation conversation, YWMessageBody body) {
		YWMessage message = YWMessageChannel.createCustomMessage(body);
		// The callback is null, so the send result is not reported back here.
		conversation.getMessageSender().sendMessage(message, 120L, null);
	}
}
