package com.alibaba.mobileim.channel.message;

/**
 * Stand-in for the chat SDK's channel message item, as the tribe packers fill it.
 */
public class MessageItem {
    private int subType;
    private String msgContentUserId;
    private String msgContentUserName;
    private String fromId;
    private int time;
    private long msgId;
    private String content;
    private int tribeType;
    private byte[] blob;

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setMsgContentUserId(String msgContentUserId) {
        this.msgContentUserId = msgContentUserId;
    }

    public void setMsgContentUserName(String msgContentUserName) {
        this.msgContentUserName = msgContentUserName;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTribeType(int tribeType) {
        this.tribeType = tribeType;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }
}
