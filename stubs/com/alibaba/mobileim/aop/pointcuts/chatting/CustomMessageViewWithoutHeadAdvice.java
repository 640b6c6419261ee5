package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWConversation;

/**
 * Stand-in for the chat SDK's hook that draws a custom message (without the author's avatar).
 */
public interface CustomMessageViewWithoutHeadAdvice {
    View getCustomMessageViewWithoutHead(Fragment fragment, YWMessage message, YWConversation conversation);
}
