/*
 * Requests and parses a tribe list. packData sends only lastModified. unpackData reads the
 * response's lastModified and its "tribes" array, turning each element into a TribeInfo in the
 * tribes list; it returns 0, or -1 on a JSON error.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeListPacker implements JsonPacker{
	
	private int lastModified;
	private ArrayList<TribeInfo> tribes;
	
	public int getLastModified() {
		return lastModified;
	}
	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}
	public ArrayList<TribeInfo> getTribes() {
		return tribes;
	}
	public void setTribes(ArrayList<TribeInfo> tribes) {
		this.tribes = tribes;
	}
	
	@Override
	public String packData() {

		JSONObject jb = new JSONObject();
		try {
			jb.put("lastModified", lastModified);
			return jb.toString();
		} catch (JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		return null;
	}

	@Override
	public int unpackData(String jsonStirng) {
		try {
			JSONObject jb = new JSONObject(jsonStirng);
			// Both required keys are read before the list is touched, so a response missing either
			// one leaves the previous list intact.
			JSONArray ja = jb.getJSONArray("tribes");
			lastModified = jb.getInt("lastModified");
			// The existing list is cleared in place, so a reference from an earlier getTribes call
			// sees the new contents. For example, a list of 5 becomes a list of 2 after a response
			// with 2 entries.
			if(tribes == null){
				tribes = new ArrayList<TribeInfo>();
			}else{
				tribes.clear();
			}
			int len = ja.length();
			for(int i=0; i < len; i++){
				// Elements must be JSON objects. Otherwise the cast throws ClassCastException,
				// which the handler below does not catch.
				JSONObject jsonObj = (JSONObject) ja.get(i);
				TribeInfo info = new TribeInfo();
				info.setIcon(jsonObj.getString("icon"));
				info.setName(jsonObj.getString("name"));
				// icon, name, recvFlag, tid and sign are required in each entry. A missing one
				// ends parsing with -1 and leaves the entries added so far in the list.
				info.setRecvFlag(jsonObj.getInt("recvFlag"));
				if(jsonObj.has("atFlag")){
					info.setAtFlag(jsonObj.getInt("atFlag"));
				}
				info.setTid(jsonObj.getLong("tid"));
				info.setSign(jsonObj.getString("sign"));
				if(jsonObj.has("tribeType")){
					info.setTribeType(jsonObj.getInt("tribeType"));
				}
				tribes.add(info);
			}
			return 0;
		} catch (JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		return -1;
	}

}
