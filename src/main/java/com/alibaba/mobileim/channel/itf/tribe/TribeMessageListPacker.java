/*
 * Parses one incoming tribe card message into a list holding a single profile card or share card
 * item. The outer JSON gives sender, send time, uuid and tribeType. Its msgContent.content is a
 * JSON string that is parsed again: that inner object's type picks the item class, and its own
 * content string goes to the matching parser. packData returns null.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageParser;
import com.alibaba.mobileim.channel.message.share.ShareMessageParser;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.util.IdCodec;
import com.alibaba.mobileim.channel.util.LogHelper;
import com.alibaba.mobileim.channel.util.UuidGenerator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeMessageListPacker implements JsonPacker{
	
	private List<MessageItem> messages = new ArrayList<MessageItem>();
	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		// Clearing first means a failed parse leaves the list empty. unpackData returns 0 either
		// way, so callers tell success by the list holding an item.
		messages.clear();
        try{
            JSONObject jo = new JSONObject(jsonStirng);
            String userId = IdCodec.decodeId(jo.getString("fromId"));
            int time = jo.getInt("msgSendTime");
            long uuid = jo.getLong("uuid");
            
            if(uuid == 0){
                uuid = UuidGenerator.nextUuid();
            }
            int msgUUID = jo.optInt("tribeType");
            JSONObject msgContent = jo.getJSONObject("msgContent");
            String content = msgContent.getString("content");
            // Two layers of nesting: e.g. msgContent
            // {"content":"{\"type\":52,\"content\":\"...\"}"} puts the card text in cardContent
            // and picks the profile branch.
            JSONObject joContent = new JSONObject(content);
            String cardContent = joContent.getString("content");
            // type 52 is a profile card, anything else is handled as a share card (55)
            if (joContent.optInt("type") == 52){
            	// The item takes the current uuid; the post-increment only changes the local copy.
            	MessageItem item = new ProfileMessageItem(uuid++);
            	item.setTime(time);
            	item.setFromId(userId);
                item.setSubType(52);
                ProfileMessageParser parser = new ProfileMessageParser((ProfileMessageItem)item);
                // A blob is kept only when the parser returns nonzero. A card that fails to parse
                // still carries its raw text, as bytes in the platform's default charset.
                if (parser.unpackData(cardContent) == 0)
                    item.setBlob(null);
                else
                    item.setBlob(cardContent.getBytes());
                item.setTribeType(msgUUID);
                messages.add(item);
            }
            else{
	            // Any inner type other than 52, including a missing one, lands here.
	            MessageItem item = new ShareMsg(uuid++);
	            item.setTime(time);
	            item.setFromId(userId);
	            item.setSubType(55);
	            ShareMessageParser parser = new ShareMessageParser((ShareMsg)item);
	            if (parser.unpackData(cardContent) == 0)
	                item.setBlob(null);
	            else
	                item.setBlob(cardContent.getBytes());
	            item.setTribeType(msgUUID);
	            messages.add(item);
            }
        }catch(JSONException e){
            LogHelper.error("WxException", e.getMessage(), e);
        }
        return 0;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}
	

}
