package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the chat SDK's conversation kinds: one-to-one and group (tribe). The stand-in
 * makes one-to-one conversations only.
 */
public enum YWConversationType {
    P2P, Tribe
}
