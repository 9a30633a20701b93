/*
 * Bounds event creation dates by an optional min and max, and can build the bounds from a text
 * such as "March 5, 2020, April 1, 2020".
 */
package com.fenlerel.connect.common.beans;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListEventsFilter {
	private Date min;
	private Date max;
	
	public ListEventsFilter() {
	}
	/**
	 * Both bounds are inclusive, because after and before are strict, so a date equal to min or
	 * max passes. A null filter, a null date or a null bound does not restrict anything.
	 */
	public static boolean applies(Date creationDate, ListEventsFilter f) {
		if (f==null || creationDate==null) return true;
		if (f.getMin()!=null && f.getMin().after(creationDate)) return false;
		if (f.getMax()!=null && f.getMax().before(creationDate)) return false;
		return true;
	}
	private Date strToDate(String s) {
		// Built fresh on each call, since SimpleDateFormat is not thread-safe. It parses in the
		// default time zone, at midnight.
		DateFormat format=new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH);
		try {
			return format.parse(s);
		} catch (ParseException e) {
			// A date that cannot be parsed becomes null, which means that bound is open.
			return null;
		}
	}
	public ListEventsFilter(String spec) {
		// Splits only on ", " followed by a non-digit. In "March 5, 2020, April 1, 2020" the comma
		// before "2020" stays, giving two whole dates.
		String[] parts=spec.split(", (?=\\D)");
		min=strToDate(parts[0]);
		max=parts.length>1?strToDate(parts[1]):null;
	}
	public ListEventsFilter(Date min, Date max) {
		super();
		this.min = min;
		this.max = max;
	}
	public Date getMax() {
		return max;
	}
	public Date getMin() {
		return min;
	}
	public void setMax(Date max) {
		this.max = max;
	}
	public void setMin(Date min) {
		this.min = min;
	}
}
