/*
 * Holds one snapshot of backup progress: counts of total and done items plus an optional
 * thumbnail. clone returns a shallow copy taken under the object's lock, and equality and hashing
 * look only at the two counts.
 */
package com.fenlerel.fc_common.backup;

import android.graphics.Bitmap;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.util.Objects;

@AnyThread
public final class BackupProgress implements Cloneable
{
	@Override
	@NonNull
	public synchronized BackupProgress clone()
	{
		try
		{
			return (BackupProgress)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw Debug.assertFailedCause(e);
		}
	}

	/**
	 * Nothing clamps this, so it goes negative if done ever exceeds total.
	 */
	public int getRemaining()
	{
		return total - done;
	}

	public Bitmap thumbnail;
	public int total, done;

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof BackupProgress))
			return false;

		BackupProgress that = (BackupProgress)o;

		// The thumbnail is left out, so snapshots that differ only in image compare equal.
		return total == that.total && done == that.done;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(total, done);
	}

	@Override
	@NonNull
	public String toString()
	{
		return "" + done + " / " + total;
	}

}
