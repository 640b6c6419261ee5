/*
 * Builds the acknowledgement JSON for messages received in one tribe: the tribe id under "tid" and
 * an "acklist" of sender and message id pairs taken from the set message list. Set tid and msgs,
 * then call packData. unpackData does nothing and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.IdCodec;
import com.alibaba.mobileim.channel.util.LogHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeAckPacker implements JsonPacker{
	
	public static final String TAG = TribeAckPacker.class.getSimpleName();
	
	private long tid;
	private List<IMsg> msgs;
	
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public List<IMsg> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<IMsg> msgs) {
		this.msgs = msgs;
	}
	
	@Override
	public String packData() {
		
		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", tid);
			// With a null or empty list, "acklist" is put as null, which org.json treats as
			// removing the key, so the output holds only tid.
			if(msgs != null && msgs.size()>0){
				JSONArray acklist = new JSONArray();
				for(IMsg message : msgs){
					// Null entries are skipped. If every entry is null, the list is sent as an
					// empty array.
					if(message != null){
						JSONObject ackMsg = new JSONObject();
						// The author id is lowercased before IdCodec encoding, e.g. "AbC" is
						// encoded as "abc".
						ackMsg.put(SEND_ID_KEY, IdCodec.encodeId( message.getAuthorId().toLowerCase()));
						ackMsg.put(UUID_KEY, message.getMsgId());
						acklist.put(ackMsg);
					}
				}
				jb.put("acklist", acklist);
			}else{
				jb.put("acklist", null);
			}
			return jb.toString();
		} catch (JSONException e) {
			// On a JSON error this logs at debug level and the method returns null.
			LogHelper.debug(TAG, "send tribe at ack:" +e.getMessage());
		}
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		return 0;
	}
	
	/**
	 * Keeps an id starting with "cnhhupan" as it is. An id starting with "cntaobao" goes through
	 * AccountUtils.toHupanId, and any other id goes to AccountUtils.addHupanPrefix.
	 */
	private String normalizeAuthorId(IMsg message){
		String AuthorId = message.getAuthorId();
		if(!message.getAuthorId().startsWith("cnhhupan")){
			if(message.getAuthorId().startsWith("cntaobao")){
				AuthorId = AccountUtils.toHupanId(message.getAuthorId());
			}else{
				AuthorId = AccountUtils.addHupanPrefix(message.getAuthorId());
			}
		}
		return AuthorId;
	};
	
	/**
	 * Key names written into each acklist entry.
	 */
	public static final String SEND_ID_KEY = "sendId";
	public static final String UUID_KEY = "uuid";
}
