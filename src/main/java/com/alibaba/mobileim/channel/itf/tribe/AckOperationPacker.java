/*
 * Serializes an operation name and an ack id into a JSON object with keys "operation" and "ackId"
 * for sending. It has no parsing side: unpackData ignores its input and returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AckOperationPacker implements JsonPacker{
	private String operation;

	private String ackId;
	
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}
	
	@Override
	public String packData() {

		JSONObject jb = new JSONObject();
		try {
			// A null operation or ackId leaves that key out, because org.json drops a key that is
			// put with a null value.
			jb.put("operation", operation);
			jb.put("ackId", ackId);
			return jb.toString();
		} catch (JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		// Null comes back only when building the object threw and was logged.
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		return 0;
	}

}
