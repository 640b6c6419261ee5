/*
 * Parses and formats date-time strings with per-thread SimpleDateFormat instances, and adds small
 * string, number and hashing helpers. Input times are parsed with the 'yyyy-MM-dd HH:mm:ss'
 * pattern. friendlyDate and timeAgo compare the parsed time's calendar date with now and pick a
 * relative label, falling back to an absolute format. An unparseable string becomes null in
 * parseDateTime and 'Unknown' in the relative helpers. The numeric parsers return a default
 * instead of throwing.
 */
package com.lorvevio.wewars.utlis;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class DateTimeUtils {
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat();

	/**
	 * SimpleDateFormat keeps mutable state, so each thread gets its own instance through
	 * ThreadLocal. All formats use the China locale and the default time zone.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		}
	};

	/**
	 * The relative helpers compare strings in this date-only form to tell whether two times fall
	 * on the same day.
	 */
	public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		}
	};

	public static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("HH:mm", Locale.CHINA);
		}
	};

	public static final ThreadLocal<SimpleDateFormat> MINUTE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return createFormat();
		}

		protected SimpleDateFormat createFormat() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		}
	};

	public static Date parseDateTime(String str) {
		Date res = null;
		try {
			// Returns null when str does not match the pattern, because the ParseException is
			// swallowed.
			res = DATE_TIME_FORMAT.get().parse(str);
		} catch (ParseException e) {
		}
		return res;
	}

	public static String formatDateTime(Date dt) {
		return DATE_TIME_FORMAT.get().format(dt);
	}

	public static String formatWith(String str,
			ThreadLocal<SimpleDateFormat> formatter) {
		// str is first parsed with the full date-time pattern and then reformatted. Example: with
		// TIME_FORMAT, a parsed value at 09:05:00 gives '09:05'.
		return formatter.get().format(parseDateTime(str));
	}

	public static String currentDateTime() {
		Date now = new Date();
		return DATE_TIME_FORMAT.get().format(now);
	}

	private static long localDay(Calendar c, long millis) {
		// Shifts UTC milliseconds by the zone offset at that instant, then divides by one day in
		// milliseconds. The resulting day number changes at local midnight, so the difference of
		// two such numbers counts calendar days.
		return (millis + c.getTimeZone().getOffset(millis)) / 86400000L;
	}

	public static String friendlyDate(String timeStr) {
		Date t = parseDateTime(timeStr);
		String res;
		if (t == null)
			res = "Unknown";
		else {
			Calendar c = Calendar.getInstance();
			// On the same local date only the time is shown, such as '14:30'.
			if (DATE_FORMAT.get().format(c.getTime())
					.equals(DATE_FORMAT.get().format(t))) {
				res = TIME_FORMAT.get().format(t);
			} else {
				// Counts local calendar days between the two times. For example, now at 10:00
				// and t at 12:00 the previous day gives 1.
				int dayDiff = (int) (localDay(c, c.getTimeInMillis()) - localDay(c, t.getTime()));
				// Times one or two days back get labels for yesterday and the day before
				// yesterday. Any other difference, including a negative one for a future time,
				// shows the date and minute.
				if (dayDiff == 1)
					res = "昨天" + TIME_FORMAT.get().format(t);
				else if (dayDiff == 2)
					res = "前天" + TIME_FORMAT.get().format(t);
					else
						res = MINUTE_FORMAT.get().format(t);
			}
		}
		return res;
	}

	/**
	 * 计算时间间隔
	 * 
	 * @return <ul>
	 *         <li>1分钟内: 1分钟前</li>
	 *         <li>1小时内: x分钟前</li>
	 *         <li>24小时内: x小时前</li>
	 *         <li>昨天: 昨天</li>
	 *         <li>前天: 前天</li>
	 *         <li>10天内: x天前</li>
	 *         <li>>10天:具体日期</li>
	 *         </ul>
	 */
	public static String timeAgo(String timeStr) {
		Date t = parseDateTime(timeStr);
		String res;
		if (t == null)
			res = "Unknown";
		else {
			Calendar c = Calendar.getInstance();
			if (DATE_FORMAT.get().format(c.getTime())
					.equals(DATE_FORMAT.get().format(t))) {
				// Hours are truncated, so a time 59 minutes ago gives 0 hours and takes the minute
				// branch. Minutes are clamped to at least 1, so a time seconds ago reads as 1
				// minute.
				long r = c.getTimeInMillis() - t.getTime();
				int hours = (int) (r / (1000 * 60 * 60));
				if (hours == 0)
					res = Math.max(
							(c.getTimeInMillis() - t.getTime()) / (1000 * 60),
							1)
							+ "分钟前";
				else
					res = hours + "小时前";
			} else {
				// Days are counted on local dates, after adding the time zone offset. A dayDiff
				// of 0 is still handled by the next branch.
				long today = localDay(c, c.getTimeInMillis());
				long tl = localDay(c, t.getTime());
				int dayDiff = (int) (today - tl);
				// dayDiff is 1 for yesterday and 2 for the day before. 3 through 10 gives a count
				// of days. Anything over 10, or a negative value for a future date, falls back to
				// the plain date.
				if (dayDiff == 0) {
					int hours = (int) ((c.getTimeInMillis() - t.getTime()) / (1000 * 60 * 60));
					if (hours == 0)
						res = Math.max(
								(c.getTimeInMillis() - t.getTime()) / (1000 * 60),
								1)
								+ "分钟前";
					else
						res = hours + "小时前";
				} else if (dayDiff == 1)
					res = "昨天";
				else if (dayDiff == 2)
					res = "前天";
				else if (dayDiff > 2 && dayDiff <= 10)
					res = dayDiff + "天前";
				else
					res = DATE_FORMAT.get().format(t);
			}

		}
		return res;
	}

	public static boolean isToday(String timeStr) {
		Date t = parseDateTime(timeStr);
		Date now = new Date();
		// Unparseable input gives false, since t is null.
		return t != null
				&& DATE_FORMAT.get().format(now)
						.equals(DATE_FORMAT.get().format(t));
	}

	public static boolean isBlank(String val) {
		// Only space, tab, CR and LF count as blank. Any other character, including other
		// whitespace, makes the string non-blank.
		if (val == null || "".equals(val))
			return true;
		for (int i = 0; i < val.length(); ++i) {
			char c = val.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
				return false;
		}
		return true;
	}

	public static boolean isEmail(String val) {
		// Null and whitespace-only input are rejected before the pattern runs.
		return (val == null || val.trim().length() == 0) ? false : EMAIL_PATTERN
				.matcher(val).matches();
	}

	public static int parseIntOrDefault(String val, int def) {
		try {
			// Any failure, including null or a number outside int range, yields def.
			return Integer.parseInt(val);
		} catch (Exception e) {
			return def;
		}
	}

	public static int toInt(Object val) {
		// Uses the value's string form, so the Integer 5 and the String '5' both give 5, and null
		// gives 0.
		return val == null ? 0 : parseIntOrDefault(val.toString(), 0);
	}

	public static long parseLong(String val) {
		try {
			// Null or malformed input gives 0.
			return Long.parseLong(val);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean parseBoolean(String val) {
		try {
			// Only 'true', in any letter case, gives true; null and any other text give false.
			return Boolean.parseBoolean(val);
		} catch (Exception e) {
			return false;
		}
	}

	public static String md5(String key) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					key.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		// Each byte becomes two lowercase hex digits, with a leading zero for values below 0x10,
		// so the 16-byte digest always gives 32 characters.
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	public static String formatNumber(int n) {
		// Uses the default locale's grouping; with comma grouping, 1234567 becomes '1,234,567'.
		return NUMBER_FORMAT.format(n);
	}
}
