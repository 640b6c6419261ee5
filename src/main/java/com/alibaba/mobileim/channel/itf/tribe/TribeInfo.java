/*
 * Holds one tribe's attributes as plain mutable fields, with no checks. TribeListPacker creates
 * one per list entry and fills icon, name, recvFlag, atFlag, tid, sign and tribeType.
 * TribeInfoPacker fills tid, icon, name, bulletin, memberCount and lastModified, and reads tid and
 * lastModified back when building its request.
 */
package com.alibaba.mobileim.channel.itf.tribe;

public class TribeInfo {
	private long tid;
	private String name;
	/**
	 * Stays 0 when a list entry has no atFlag; tribeType behaves the same way.
	 */
	private int atFlag;
	private int recvFlag;
	private String icon;
	private String sign;
	private String remark;
	/**
	 * Int taken from the server's "lastModified" key and sent back unchanged in TribeInfoPacker's
	 * request.
	 */
	private int lastModified;
	private int flags;
	private String bulletin;
	private int memberCount;
	private int tribeType;
	
	public int getTribeType() {
		return tribeType;
	}
	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}
	public long getTid() {
		return tid;
	}
	public void setTid(long tid) {
		this.tid = tid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRecvFlag() {
		return recvFlag;
	}
	public void setRecvFlag(int recvFlag) {
		this.recvFlag = recvFlag;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getLastModified() {
		return lastModified;
	}
	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public String getBulletin() {
		return bulletin;
	}
	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public int getMemberCount() {
		return memberCount;
	}
	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}
	public int getAtFlag() {
		return atFlag;
	}
	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}
	
	
}
