/*
 * Uses reflection to decide whether a storage volume is on a USB disk: it finds the platform
 * volume object by UUID, gets its disk and asks isUsb. A volume with no UUID, no disk, or a
 * failing call gives false.
 */
package com.fenlerel.util.sdenv;

import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.ui.Debug;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class OtgHacksApi
{
	public static boolean checkForOtgDrive(StorageVolume volume, StorageManager storageManager)
			throws VolInfoNotFound
	{
		String volUuid = volume.getUuid();
		if(volUuid != null)
		{
			try
			{
				Object volInfo = storageManager.getClass()
						.getMethod("findVolumeByUuid", String.class).invoke(storageManager, volume.getUuid());

				// An unknown UUID raises VolInfoNotFound, which the handler below rethrows, so
				// refreshVolumes skips that volume instead of treating it as non-USB.
				if(volInfo == null)
				{
					throw new VolInfoNotFound();
				}

				Object disk = null;

				try
				{
					disk = volInfo.getClass().getMethod("getDisk").invoke(volInfo);
				}
				catch (Throwable e)
				{
					Debug.wtf(e);
				}

				if(disk != null)
				{
					return (boolean) disk.getClass().getMethod("isUsb").invoke(disk);
				}
			}
			catch (VolInfoNotFound e)
			{
				throw e;
			}
			catch (Throwable e)
			{
				Debug.wtf(e, volume);
			}
		}

		return false;
	}
}
