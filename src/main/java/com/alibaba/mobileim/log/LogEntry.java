/*
 * Holds one log record: level, tag, message, and the creation time in milliseconds taken in the
 * constructor. toString renders it as "yy-MM-dd HH:mm:ss.SSS level@tag   message". LogFilter
 * patterns are matched against that text.
 */
package com.alibaba.mobileim.log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogEntry {
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm:ss.SSS");
	private int level;
	private String tag;
	private String message;
	public long timestamp;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public LogEntry(int level, String tag, String message) {
		super();
		this.level = level;
		this.tag = tag;
		this.message = message;
		timestamp = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		String strDate;
		// SimpleDateFormat is not thread-safe, and this one is a static instance shared by every
		// entry, so formatting is done under its lock.
		synchronized (dateFormat) {
			strDate = dateFormat.format(new Date(timestamp));
		}
		StringBuffer sb = new StringBuffer();
		sb.append(strDate).append(" ");
		// For example, Log.INFO (4) with tag "login" gives "... 4@login   hello", where the level
		// digit comes directly before "@".
		sb.append(level).append("@").append(tag).append("   ").append(message);
		return sb.toString();
	}

}
