package com.alibaba.mobileim.log;

/**
 * Important log tags.
 *
 */
public class LogTags {
	/**
	 * Log tag for login
	 */
	public static final String LOGIN = "im@login";
	/**
	 * Log tag for sending message
	 */
	public static final String MSG_SEND = "im@msgsend";
	/**
	 * Log tag for receiving message
	 */
	public static final String MSG_RECV = "im@msgrecv";
	/**
	 * Log tag for roaming
	 */
	public static final String ROAMING = "im@roaming";
	/**
	 * Log tag for environment
	 */
	public static final String ENV = "im@env";
}
