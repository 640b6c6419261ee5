/*
 * Decides whether a formatted log line matches a pattern. The pattern is either an explicit regex
 * or one built from a session id and a tag. It is compiled on the first matches call and then
 * cached, so a setRegex call made after that point does not change the result.
 */
package com.alibaba.mobileim.log;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFilter {
	private String tag;
	private int sessionId;
	private String regex;
	private Pattern compiledPattern;
	private static final String SEPARATOR = "@";
	
	public void setRegex(String regex) {
		this.regex = regex;
	}

	public LogFilter(String regex) {
		super();
		this.regex = regex;
	}

	public LogFilter(int sessionId, String tag) {
		super();
		this.tag = tag;
		this.sessionId = sessionId;
	}
	
	private String buildRegex(){
		String result;
		if (!TextUtils.isEmpty(regex)) {
			result = regex;
		} else {
			StringBuffer sb = new StringBuffer();

			// For example, sessionId 3 with tag "login" gives "3@login". sessionId 0 or below
			// gives "[0-9]{1}@login", which accepts any single digit before "@".
			if (sessionId > 0) {
				sb.append(sessionId).append(SEPARATOR);
			} else {
				sb.append("[0-9]{1}").append(SEPARATOR);
			}

			if (!TextUtils.isEmpty(tag)) {
				sb.append(tag);
			}

			result = sb.toString();
		}
		
		return result;
	}

	public boolean matches(String source) {
		if (compiledPattern == null) {
			compiledPattern = Pattern.compile(buildRegex());
		}

		Matcher m = compiledPattern.matcher(source);

		// find() succeeds if the pattern occurs anywhere in the line, so "login" also matches a
		// tag such as "loginx".
		return m.find();
	}
}
