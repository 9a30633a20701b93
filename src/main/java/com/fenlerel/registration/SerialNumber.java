package com.fenlerel.registration;

import java.util.Vector;

/**
 * A device serial and its product records: for each product (high, middle, low = product id,
 * version, sub-version) the activation code and the first day of use. AndroidSerialNumber keeps
 * them on the device.
 */
public abstract class SerialNumber
{
	public static final class Code
	{
		public final short[] parts = new short[4];
	}

	public static final class Entry
	{
		public short high;
		public short middle;
		public short low;
		public final Code code = new Code();
		// the first day of use, in days since the epoch
		public int value;
	}

	public Vector<Entry> entries;

	// the product this serial is checked for, and the feature bits it needs
	public short productId;
	public short productVersion;
	public short productSubVersion;
	public long featureMask = ~0L;
	public boolean activated;

	public int currentDay;
	public int trialPeriod;

	public abstract void loadFromStorage();

	public abstract void saveDatabase();

	public abstract String getSerial();

	/**
	 * Loads the records kept on the device, for a trial of the given length from today.
	 */
	public void initSeed(short trialPeriod)
	{
		this.trialPeriod = trialPeriod;
		currentDay = (int) (System.currentTimeMillis() / 86400000L);
		loadFromStorage();
	}

	/**
	 * The index of the record of the product, or -1.
	 */
	public final synchronized int findRecord(short id, short version, short subVersion)
	{
		if (entries == null)
			return -1;
		for (int i = 0; i < entries.size(); i++)
		{
			Entry e = entries.elementAt(i);
			if (e != null && e.high == id && e.middle == version && e.low == subVersion)
				return i;
		}
		return -1;
	}

	/**
	 * Adds a record of the current product, first used today, without a code.
	 */
	public final synchronized int addRecord()
	{
		if (entries == null)
			entries = new Vector<Entry>();
		Entry e = new Entry();
		e.high = productId;
		e.middle = productVersion;
		e.low = productSubVersion;
		e.value = currentDay;
		entries.addElement(e);
		return entries.size() - 1;
	}

	/**
	 * A code's day is its last valid day; 0 means no end.
	 */
	public final boolean isValidDay(int day)
	{
		return day == 0 || day >= currentDay;
	}
}
