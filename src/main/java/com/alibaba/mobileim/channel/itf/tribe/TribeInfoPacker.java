/*
 * Requests and parses a single tribe's details. packData sends the tid and lastModified of the set
 * TribeInfo. unpackData writes the response fields into that same object, creating one if none is
 * set.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacker;
import com.alibaba.mobileim.channel.util.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInfoPacker implements JsonPacker{
	
	private TribeInfo info;

	public TribeInfo getInfo() {
		return info;
	}

	public void setInfo(TribeInfo info) {
		this.info = info;
	}

	@Override
	public String packData() {

		JSONObject jb = new JSONObject();
		try {
			// info must be set before packing. A null info throws NullPointerException, which the
			// JSONException handler does not catch.
			jb.put("tid", info.getTid());
			jb.put("lastModified", info.getLastModified());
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
			if(info == null){
				info = new TribeInfo();
			}
			// Each of the six keys is required. If one is missing, the fields read before it are
			// already updated on info when -1 is returned.
			info.setTid(jb.getLong("tid"));
			info.setIcon(jb.getString("icon"));
			info.setName(jb.getString("name"));
			info.setBulletin(jb.getString("bulletin"));
			info.setMemberCount(jb.getInt("memberCount"));
			info.setLastModified(jb.getInt("lastModified"));
			return 0;
		} catch (JSONException e) {
			LogHelper.error("WxException", e.getMessage(), e);
		}
		return -1;
	}
	
	

}
