/*
 * Holds name-to-value pairs and substitutes them into text wherever '{{NAME}}' appears. A new
 * instance starts with the current user's id and name.
 */
package com.lorvevio.wewars.utlis;

import java.util.Hashtable;
import java.util.regex.Matcher;

public class TemplateVariables {
	private Hashtable<String, String> values;

	public final static String PVM_PLAYER_COUNT = "PVM_PLAYER_COUNT";
	public final static String USER_NAME = "USER_NAME";
	public final static String OPPONENT_NAME = "OPPONENT_NAME";
	public final static String WIN_COUNT = "WIN_COUNT";
	public final static String UID = "UID";

	public TemplateVariables() {
		values = new Hashtable<String, String>();
		put(UID, UserData.getUid());
		put(USER_NAME, UserData.getUserName());
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void remove(String key) {
		values.remove(key);
	}

	public void clear() {
		values.clear();
	}

	public String fillTemplate(String src) {
		String result = src;
		// Null input gives an empty string. Placeholders with no stored key are left as they are.
		if (src == null)
			result = "";
		else {
			for (String key : values.keySet()) {
				String value = values.get(key);
				// Keys go into the regex unescaped, while quoteReplacement keeps '$' and '\' in
				// values literal. Example: with USER_NAME set to Ann, 'Hi {{USER_NAME}}' becomes
				// 'Hi Ann'.
				result = result.replaceAll("\\{\\{" + key + "\\}\\}", Matcher.quoteReplacement(value));
			}
		}
		return result;
	}
}
