package com.lorvevio.wewars.utlis;

/**
 * The letters a name sorts under, one per character: a Chinese character gives the first letter
 * of its (first) pinyin reading, a Latin letter stays, anything else is dropped. So "张a3" gives
 * "za"; the contact lists take the first one as the section letter.
 */
public class PinyinHelper {

	public static String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				sb.append(c);
				continue;
			}
			String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				sb.append(readings[0].charAt(0));
			}
		}
		return sb.toString();
	}
}
