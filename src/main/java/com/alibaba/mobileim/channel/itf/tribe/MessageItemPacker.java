/*
 * Parses one incoming tribe message JSON into a MessageItem whose sub type is fixed at
 * construction. Call unpackData, then read the filled item from getItem. packData is not used for
 * sending and returns null.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.IdCodec;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.channel.util.UuidGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItemPacker implements JsonPacker{
	
	/**
	 * One item per packer: each unpackData call writes into this same object. So msgContentUserId
	 * and msgContentUserName keep the values from an earlier call when the new message lacks them.
	 */
	private MessageItem item = new MessageItem();
	
	public MessageItemPacker(int subType){
		this.item.setSubType(subType);
	}
	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		 try{
	            JSONObject jo = new JSONObject(jsonStirng);
	            String userId = IdCodec.decodeId(jo.getString("fromId"));
	            int time = jo.getInt("msgSendTime");
	            long uuid = jo.getLong("uuid");
	            
	            // A uuid of 0 is replaced by an id from UuidGenerator, so the item is not stored
	            // under 0.
	            if(uuid == 0){
	                uuid = UuidGenerator.nextUuid();
	            }
	            // tribeType is optional and falls back to 0 when absent.
	            int msgUUID = jo.optInt("tribeType");
	            JSONObject joContent = jo.getJSONObject("msgContent");
	            
	            if(joContent.has("userId")){
	            	String userId2 = IdCodec.decodeId(joContent.getString("userId"));
	            	item.setMsgContentUserId(userId2);;
	            }
	            
	            if(joContent.has("userName")){
	            	String userName = joContent.getString("userName");
	            	item.setMsgContentUserName(userName);
	            }
	            item.setFromId(userId);
	            item.setTime(time);
	            item.setMsgId(uuid);
	            // The item's content is the full raw JSON text, not just msgContent.
	            item.setContent(jsonStirng);
	            item.setTribeType(msgUUID);
	            
	        }catch(JSONException e){
	            LogHelper.error("WxException", e.getMessage(), e);
	            // A missing fromId, msgSendTime, uuid or msgContent key lands here, and the
	            // failure is reported as -1.
	            return -1;
	        }
	        // Returns 0 when parsing succeeded.
	        return 0;
	}
	
	public MessageItem getItem() {
		return item;
	}

}
