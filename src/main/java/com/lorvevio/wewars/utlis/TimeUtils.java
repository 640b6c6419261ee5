package com.lorvevio.wewars.utlis;

import android.content.Context;

import com.lorvevio.wewars.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

	/**
	 * The current week as year * 100 + week (weeks start on Monday), e.g. 201532; the same
	 * encoding as UserData.getLoginWeek.
	 */
	public static int currentYearWeek() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c.getWeekYear() * 100 + c.get(Calendar.WEEK_OF_YEAR);
	}

	/** Seconds as "mm:ss", e.g. 605 gives "10:05". */
	public static String formatRecoveryTime(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Whole years since a "yyyy-MM-dd" birthday; 0 when it can't be read. */
	public static int yearsSince(String birthday) {
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(birthday));
		} catch (ParseException e) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		return Math.max(years, 0);
	}

	/** How long ago a unix time (seconds) was: minutes (at least 1), hours or days. */
	public static String describeTimeAgo(Context context, int unixTime) {
		long seconds = System.currentTimeMillis() / 1000 - unixTime;
		if (seconds < 3600) {
			return context.getString(R.string.x_minutes_ago, Math.max(seconds / 60, 1));
		} else if (seconds < 86400) {
			return context.getString(R.string.x_hours_ago, seconds / 3600);
		}
		return context.getString(R.string.x_days_ago, seconds / 86400);
	}
}
