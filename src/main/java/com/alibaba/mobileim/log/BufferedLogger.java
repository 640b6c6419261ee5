/*
 * Keeps log entries in memory instead of printing them, in a BoundedQueue created with capacity
 * 5000. d, i and log all go through append, which wraps each call in a LogEntry. Every query
 * builds a LogFilter, copies the queue into an array and tests each entry's toString() text
 * against the filter's regex. formatEntries joins the matching lines into one string, and
 * filterEntries returns the matching LogEntry objects.
 */
package com.alibaba.mobileim.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BufferedLogger implements ILog {

	private static final int MAX_SIZE = 5000;
	private BoundedQueue<LogEntry> buffer;
	/**
	 * Passed as the sessionId to LogFilter, where 0 makes buildRegex accept any single digit
	 * before "@". Because LogEntry writes the level before "@", that digit is the level, so this
	 * stands for "any level".
	 */
	private static final int LEVEL_ANY =  0;
	public BufferedLogger() {
		buffer = new BoundedQueue<LogEntry>(MAX_SIZE);
	}

	@Override
	public void d(String tag, String log) {
		append(Log.DEBUG, tag, log);
	}

	@Override
	public void i(String tag, String log) {
		append(Log.INFO, tag, log);
	}

	@Override
	public String getLogSession(String tag) {
		return formatEntries( new LogFilter(LEVEL_ANY, tag));
	}

	@Override
	public String getAllLogSession() {
		// ".*" finds a match in every entry's text, so this returns every buffered entry, one per
		// line.
		return getLogSessionByPattern(".*");
	}

	@Override
	public String getLogSession(int sessionId, String tag) {
		return formatEntries( new LogFilter( sessionId, tag));
	}




	@Override
	public String getLogSessionByPattern(String pattern) {
		return formatEntries( new LogFilter(pattern));
	}

	@Override
	public List<LogEntry> fetchCustomLog( String pattern) {
		return filterEntries( new LogFilter(pattern));
	}
	/**
	 * Find matching log entries.
	 * @param filter by regex or coarse filter parameter.
	 * @return matching log entries, empty if none match.
	 */
	public List<LogEntry> filterEntries( LogFilter filter){
		List<LogEntry> list = new ArrayList<LogEntry>();
		// The copy array is sized to the capacity and starts filled with null. When fewer entries
		// are stored, the remaining slots stay null, and the entry != null test skips them.
		LogEntry[] myCopy = new LogEntry[MAX_SIZE];
		for(LogEntry entry : buffer.toArray(myCopy)){
			if( entry != null && filter.matches(entry.toString())){
				list.add(entry);
			}
		}

		return list;
	}
	public String formatEntries( LogFilter filter){

		// Each matching line is followed by "\n"; when nothing matches, the result is the empty
		// string.
		StringBuffer sb = new StringBuffer();
		List<String> strings = new ArrayList<String>();
		LogEntry[] myCopy = new LogEntry[MAX_SIZE];

		for(LogEntry entry : buffer.toArray(myCopy)){
			if( entry != null && filter.matches(entry.toString())){
				strings.add(entry.toString());
			}
		}

		for (String s : strings) {
			sb.append(s).append("\n");
		}

		return sb.toString();
	}

	private void append(int level, String tag, String log) {
		LogEntry entry = new LogEntry(level, tag, log);
		buffer.offer(entry);
	}

	@Override
	public void log(int level, String tag, String log) {
		append(level, tag, log);
	}

}
