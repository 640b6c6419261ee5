/*
 * Reads the integer "code" from a server response JSON and returns it from unpackData. It sends
 * nothing, so packData returns null.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCodePacker implements JsonPacker {
	@Override
	public String packData() {
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		// -1 is returned when the text isn't JSON or has no integer code, and a caller can't tell
		// that apart from a server code of -1.
		int result = -1;
		try {
			JSONObject jb = new JSONObject(jsonStirng);
			result = jb.getInt("code");
		} catch (JSONException e) {
			LogHelper.error("WxException",e.getMessage(), e);
		}
		return result;
	}

}
