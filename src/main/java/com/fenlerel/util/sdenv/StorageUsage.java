package com.fenlerel.util.sdenv;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

public final class StorageUsage
{
	public final long used; // used space
	public final long total; // total space
	public final long available; // available space
	public final int percentUsed; // percent used, rounded
	
	public StorageUsage(long available, long total, long total2, String stat)
	{
		// a larger reported total replaces the given one
		if ((total2 > 0) && Debug.assrt(total2 > total, stat)) {
			total += (total2 - total);
		}
		
		this.available = available;
		this.total = total;
		this.used = total - available;

		if (Debug.assrt(total > 0, stat))
			this.percentUsed = Math.round(used/(float)total*100);
		else
			this.percentUsed = 0;
	}

	@NonNull
	@Override
	public final String toString()
	{
		return percentUsed + " " + used + " " + total;
	}
}
