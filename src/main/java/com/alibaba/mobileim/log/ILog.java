package com.alibaba.mobileim.log;

import java.util.List;

/**
 * Log sink. Callers must cope with null from the query methods: AndroidLogger stores nothing and
 * answers every query with null.
 */
public interface ILog {

	void log(int level, String tag, String log);

	void d(String tag, String log);

	void i(String tag, String log);

	/**
	 * 根据tag模糊匹配
	 * 
	 * @param tag
	 * @return
	 */
	String getLogSession(String tag);

	/**
	 * 拿到完整的
	 * 
	 * @return
	 */
	String getAllLogSession();

	/**
	 * 根据是否需要输出sessionid，input为char '0'表示要所有的sessionid
	 * 
	 * @param sessionId
	 * @param tag
	 * @return
	 */
	String getLogSession(int sessionId, String tag);

	/**
	 * 根据pattern拿到匹配的日志条目
	 * 
	 * @param pattern
	 * @return
	 */
	String getLogSessionByPattern(String pattern);
	
	/**
	 * 根据自定义的tag列表取出日志，应该返回日志条目的list
	 * 
	 * @param tag
	 * @return
	 */
	List<LogEntry> fetchCustomLog(String tag);
}
