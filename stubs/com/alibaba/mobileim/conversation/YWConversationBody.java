package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the chat SDK's conversation content: who the conversation is with.
 */
public abstract class YWConversationBody {
}
