/*
 * An immutable record of one storage volume: its platform object, label, root path, and removable,
 * USB and internal flags. refreshVolumes builds these records and stores them in SdEnvironment's
 * map. A trailing slash is trimmed from the path, and internal is derived from that path at
 * construction.
 */
package com.fenlerel.util.sdenv;

import android.os.storage.StorageVolume;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.SupportHelper;

import com.fenlerel.android.ui.Debug;

public final class StorageVolumeInfo
{
	@Nullable
	public final StorageVolume volume;
	@NonNull
	public final String label;
	@NonNull
	public final String path;
	public final boolean removable;
	public final boolean usb;
	public final boolean internal;

	public StorageVolumeInfo(@Nullable StorageVolume volume, @NonNull String label, @NonNull String path,
			boolean removable, boolean usb)
	{
		this.volume = volume;
		this.path = path.endsWith("/") ? SupportHelper.trimmedSubstring(1, 0, path) : path;
		this.label = label;
		this.removable = removable;
		this.usb = usb;
		this.internal = SdEnvironment.isInInternalStorage(this.path);
	}

	public final boolean matchesUuid(@NonNull String uuid)
	{
		StorageVolume vol = volume;
		// getUuid() may throw
		try
		{
			// A null volume or a failing getUuid ends in the catch, which reports the error and
			// returns false. A null UUID is reported only for a non-internal volume, and it also
			// gives false.
			String volumeUuid = vol.getUuid();

			if(volumeUuid == null)
			{
				// Should not be null except on the primary storage
				if(!this.internal)
				{
					Debug.reportAssrtMessage(uuid + " \u2588 " + this);
				}
				return false;
			}
			return volumeUuid.equals(uuid);
		}
		catch(Throwable e)
		{
			Debug.reportAssrtComparable(e, uuid + " \u2588 " + this);
			return false;
		}
	}

	/**
	 * Joins the fields with a block-character separator; the reports in matchesUuid include this
	 * text.
	 */
	@Override
	public final String toString()
	{
		return label + " \u2588 " +
							   path + " \u2588 " +
							   removable + " \u2588 " +
							   usb + " \u2588 " +
							   volume;
	}
}
