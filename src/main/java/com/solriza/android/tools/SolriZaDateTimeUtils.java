/*
 * Formats "yyyy-MM-dd HH:mm" timestamps relative to the current moment.
 */
package com.solriza.android.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间显示: 今天 HH:mm, 昨天 HH:mm, 一年以内 MM-dd HH:mm, 更早的原样返回
 */
public class SolriZaDateTimeUtils {
	/**
	 * @param datetime
	 *            格式：yyyy-MM-dd HH:mm
	 */
	public static String formatDateTime(String datetime) {
		if (datetime == null || "".equals(datetime)) {
			return "";
		}
		Date date;
		try {
			// Parsing stops after the minutes, so trailing text such as seconds is ignored in the
			// date but still shows in the returned time; unparsable input comes back unchanged.
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime);
		} catch (ParseException e) {
			return datetime;
		}
		// Truncated to today's midnight. yesterday is one day earlier, while oneYearAgo keeps the
		// current time of day.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar yesterday = (Calendar) today.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Calendar oneYearAgo = Calendar.getInstance();
		oneYearAgo.add(Calendar.YEAR, -1);
		String time = datetime.substring(datetime.indexOf(" ") + 1);
		// Anything from today's midnight on, including future times, counts as today.
		if (!date.before(today.getTime())) {
			return "今天 " + time;
		} else if (!date.before(yesterday.getTime())) {
			return "昨天 " + time;
		} else if (date.after(oneYearAgo.getTime())) {
			// Drops the year, so "yyyy-MM-dd 08:30" becomes "MM-dd 08:30".
			return datetime.substring(datetime.indexOf("-") + 1);
		}
		return datetime;
	}
}
