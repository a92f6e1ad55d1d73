/*
 * Checks SolriZaDateTimeUtils.formatDateTime against timestamps built from the current clock, so
 * the today, yesterday and within-a-year cases hold on whatever day the test runs.
 */
package com.solriza.android.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The time shown on topics and members: 今天/昨天 HH:mm, MM-dd HH:mm within a year, older as given. */
public class SolriZaDateTimeUtilsTest {
	/**
	 * Builds "yyyy-MM-dd HH:mm" for 08:05 on the day the given number of days back. Fixing the
	 * time keeps the expected 08:05 strings constant.
	 */
	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 5);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	@Test
	public void formatsByAge() {
		assertEquals("今天 08:05", SolriZaDateTimeUtils.formatDateTime(daysAgo(0)));
		assertEquals("昨天 08:05", SolriZaDateTimeUtils.formatDateTime(daysAgo(1)));
		String tenDays = daysAgo(10);
		// substring(5) drops the year and its dash, so a stamp from ten days ago should come back
		// as MM-dd HH:mm.
		assertEquals(tenDays.substring(5), SolriZaDateTimeUtils.formatDateTime(tenDays));
		assertEquals("2001-02-03 04:05", SolriZaDateTimeUtils.formatDateTime("2001-02-03 04:05"));
		// Empty input comes back empty rather than failing.
		assertEquals("", SolriZaDateTimeUtils.formatDateTime(""));
	}
}
