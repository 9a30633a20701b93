/*
 * Numeric codes for the ways an account can connect, with a lookup from code to name.
 */
package com.fenlerel.connect.common.beans;

public class ConnectType {
	public static final long FAKE = -1000;
	public static final long custom = 1;
	public static final long facebook = 2;
	public static final long google = 3;
	public static final long apple = 5;
	public static final long huawei = 6;

	/**
	 * Any code without a matching constant, including FAKE and 4, gives "unknown".
	 */
	public static String getTypeAsString(long type) {
		if (type == custom)
			return "custom";
		if (type == facebook)
			return "facebook";
		if (type == google)
			return "google";
		if (type == apple)
			return "apple";
		if (type == huawei)
			return "huawei";
		return "unknown";
	}

	/**
	 * Builds a new array on each call, listing the five real codes but not FAKE.
	 */
	public static long[] values() {
		return new long[] { custom, facebook, google, apple, huawei };
	}
}
