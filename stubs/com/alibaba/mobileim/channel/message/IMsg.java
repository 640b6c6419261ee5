package com.alibaba.mobileim.channel.message;

/**
 * Stand-in for the chat SDK's channel message: its author and id.
 */
public interface IMsg {
    String getAuthorId();

    long getMsgId();
}
