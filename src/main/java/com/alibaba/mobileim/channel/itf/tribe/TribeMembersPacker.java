/*
 * Requests and parses the member list of one tribe. packData sends tid and lastModified.
 * unpackData reads the response's lastModified and "members" array into TribeMember objects held
 * in members; it returns 0, or -1 after logging a JSON error.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeMembersPacker implements JsonPacker{
	
	private long tid;
	private int lastModified;
	private ArrayList<TribeMember> members;
	
	public ArrayList<TribeMember> getMembers() {
		return members;
	}
	public void setMembers(ArrayList<TribeMember> members) {
		this.members = members;
	}
	public int getLastModified() {
		return lastModified;
	}
	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	
	@Override
	public String packData() {

		JSONObject jb = new JSONObject();
		try {
			jb.put("tid", tid);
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
			// tid is not read from the response, so it keeps the value set for the request.
			JSONObject jb = new JSONObject(jsonStirng);
			JSONArray ja = jb.getJSONArray("members");
			lastModified = jb.getInt("lastModified");
			// The list is reused and cleared in place rather than replaced, so earlier getMembers
			// references follow the new result.
			if(members == null){
				members = new ArrayList<TribeMember>();
			}else{
				members.clear();
			}
			int len = ja.length();
			for(int i=0; i < len; i++){
				JSONObject jsonObj = (JSONObject) ja.get(i);
				TribeMember info = new TribeMember();
				// nick, uid and role are all required. A missing one stops the loop with -1,
				// keeping the members added before it and the already updated lastModified.
				info.setNick(jsonObj.getString("nick"));
				info.setUid(jsonObj.getString("uid"));
				info.setRole(jsonObj.getString("role"));
				members.add(info);
			}
			return 0;
		} catch (JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		return -1;
	}

}
