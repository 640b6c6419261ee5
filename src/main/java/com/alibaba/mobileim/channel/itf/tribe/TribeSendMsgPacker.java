/*
 * Builds the JSON for sending a message into a tribe from values set through the setters: tribe
 * id, uuid, send time, message type and content, extra data, and an optional list of mentioned
 * users. packData maps the local message type to the tribe type before writing it. unpackData does
 * nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.IdCodec;
import com.alibaba.mobileim.channel.util.LogHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeSendMsgPacker implements JsonPacker {
	/**
	 * 0 by default, so "atflag" is sent as 0 unless changed. A negative value leaves the key out,
	 * and only 1 adds the mentioned members.
	 */
	private int atFlag = 0;
	private List<String> atUserIds;
	private long tid;
	private long uuid;
	private int 	msgType;	
	private String 	msgContent;
	private long msgTime;
	private String extData;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public long getUuid() {
		return uuid;
	}

	public void setUuid(long uuid) {
		this.uuid = uuid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	

	@Override
	public String packData() {

		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", this.tid);
			jb.put("uuid", this.uuid);
			jb.put("msgTime", this.msgTime);
			// map message subtypes to the tribe message types sent to the server
			if(msgType == 6){
				msgType = 0;
			}
			if(msgType == 1 || msgType == 4){
				msgType = WXType.WXTribeMsgType.image.getValue();
			}
			if(msgType == 55 || msgType == 52){
				msgType = 9;
			}
			jb.put("msgType", msgType);
			// A null msgContent or extData leaves that key out of the output, since org.json drops
			// keys put with null.
			jb.put("msgContent", msgContent);
			jb.put("extData", extData);
			if(atFlag >= 0){
				jb.put("atflag", atFlag);
			}
			if (atFlag == 1) {
				JSONArray ja = new JSONArray();
				// atUserIds must be non-null when atFlag is 1. An empty list sends no "atmembers"
				// key and returns early, skipping the debug logs.
				if(atUserIds.size() <=0){
					jb.put("atmembers",null);
					return jb.toString();
				}
				if(IMChannel.DEBUG){
					LogHelper.debug("@tribe", "atUserList(before encode):" + atUserIds);
				}
				for (String userId : atUserIds) {
					// userId全部用小写
					String toUserId = userId.toLowerCase();
					JSONObject jb_atuser = new JSONObject();
					// Each id becomes its own {"uid": ...} object in the atmembers array, encoded
					// by IdCodec; e.g. "AbC" is encoded from "abc".
					jb_atuser.put("uid", IdCodec.encodeId(toUserId));
					ja.put(jb_atuser);
				}
				if(IMChannel.DEBUG){
					LogHelper.debug("@tribe", "atUserList(after encode):" + ja);
				}
				jb.put("atmembers", ja);
			}
			return jb.toString();
		} catch(JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		return 0;
	}
	
	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
	
	public String getExtData() {
		return extData;
	}

	public void setExtData(String extData) {
		this.extData = extData;
	}
	
	public int getAtFlag() {
		return atFlag;
	}
	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}
	public List<String> getAtUserIds() {
		return this.atUserIds;
	}
	public void setAtUserIds(List<String> atUsers) {
		this.atUserIds = atUsers;
	}
	
}
