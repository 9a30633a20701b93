/*
 * Billing periods of fixed length: 30 days for montly and 365 days for yearly, while oneoff has no
 * length and ms() gives -1 for it. Static helpers map a length in milliseconds back to a period
 * and count how many periods fit in a length. They also express how far a span's last daily tick
 * lies from its end as a percentage of the span.
 */
package com.fenlerel.connect.common.beans;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public enum BillingPeriod {
	montly, yearly, oneoff;

	/**
	 * Returns the latest moment at or before now that has start's hour, minute and second. With
	 * start at 14:30:00 and now at 10:00 today, today's 14:30 is still ahead, so yesterday's 14:30
	 * is returned. Milliseconds come from the current clock, not from start.
	 */
	public static Date computeLastTrack(Date start) {
		Calendar startC = Calendar.getInstance();
		startC.setTime(start);
		int h = startC.get(Calendar.HOUR_OF_DAY);
		int m = startC.get(Calendar.MINUTE);
		int s = startC.get(Calendar.SECOND);

		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		startC.setTime(new Date());
		startC.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), h, m, s);
		now.setTime(new Date());
		if (now.before(startC)) {
			startC.add(Calendar.DATE, -1);
		}
		return startC.getTime();
	}

	/**
	 * Returns the first period in declaration order whose length divides the given one. 60 days
	 * gives montly; 365 days gives yearly because 365 mod 30 is 5. A length that neither divides,
	 * such as 7 days, falls back to montly.
	 */
	public static BillingPeriod findLargest(Long periodInMs) {
		if (periodInMs == null)
			return oneoff;
		for (BillingPeriod bp : values()) {
			if (bp.ms() > 0 && periodInMs % bp.ms() == 0)
				return bp;
		}
		return montly;
	}

	/**
	 * One percent is the start-to-end span divided by 100, and the result is the gap between end's
	 * last daily tick and end, divided by that percent. With start and end 10 days apart, one
	 * percent is 2.4 hours, so a 6-hour gap gives 2.5.
	 */
	public static float getLeftPercentage(Date start, Date end) {
		float p1 = computeOnePercentInMs(start, end);
		Date l = computeLastTrack(end);
		float result = getMsInBetween(l, end) / p1;
		return normalizePercentage(result);
	}

	/**
	 * Caps at 100 and otherwise rounds to one decimal place; values below zero pass through.
	 */
	public static float normalizePercentage(float p) {
		if (p > 100)
			return 100;
		// fixed symbols so the formatted text always parses back with a '.' separator
		DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		return Float.valueOf(df.format(p));
	}

	/**
	 * Integer division truncates, so 75 days for montly gives 2.
	 */
	public Integer getDelta(Long periodInMS) {
		if (periodInMS == null)
			return 1;
		return (int) (periodInMS / ms());
	}

	/**
	 * Only montly and yearly have lengths. oneoff falls through the switch to -1, which
	 * findLargest filters out but valueOf treats as a real length.
	 */
	public long ms() {
		switch (this) {
		case montly:
			return TimeUnit.DAYS.toMillis(30);
		case yearly:
			return TimeUnit.DAYS.toMillis(365);
		}
		return -1;
	}

	/**
	 * Picks the period whose ms() is nearest, and a tie keeps the earlier constant. 40 days is 10
	 * days from montly, so montly wins. A period of 0 is 1 ms from oneoff's -1, so oneoff wins.
	 */
	public static BillingPeriod valueOf(Long period) {
		long min = 0;
		BillingPeriod minBp = null;
		for (BillingPeriod bp : values()) {
			long delta = Math.abs(period - bp.ms());
			if (delta == 0)
				return bp;
			if (minBp == null || delta < min) {
				min = delta;
				minBp = bp;
			}
		}
		return minBp;
	}

	public static float computeOnePercentInMs(Date start, Date end) {
		return getMsInBetween(start, end) / 100f;
	}

	/**
	 * Absolute value, so the order of the two dates does not matter.
	 */
	public static long getMsInBetween(Date start, Date end) {
		return Math.abs(start.getTime() - end.getTime());
	}
}
