/*
 * Keeps a static map from volume root path to StorageVolumeInfo, which refreshVolumes rebuilds
 * from StorageManager. getVolumeForPath, getStorageType*, getVolumeLabel, isRemovable and
 * isMountedPath read that map under the class lock, which refreshVolumes also holds. For paths
 * that no volume covers they return null or guess from the path itself. Other helpers list
 * volumes, read their paths and descriptions by reflection on older releases, watch mount
 * directories and report free and total space.
 */
package com.fenlerel.util.sdenv;

import com.fenlerel.android.BaseApplication;
import android.annotation.TargetApi;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.support.SupportHelper;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

public class SdEnvironment
{
    public final static File externalStorageDir;
    public final static String[] knownMountPrefixes;

    // volume info keyed by full path without / at the end
    public static Map<String, StorageVolumeInfo> volumesByPath;
    
    public static ArrayList cachedPaths;
    
    public static SdRescanTask changeListener;
    public static Timer refreshTimer;

    public static ArrayList watchers = null;
    /**
     * Reflective handle for StorageVolume.getPath, looked up once and reused below API 30.
     */
    public static Method getPathMethod = null;

    public static final ArrayList pendingVolumes = new ArrayList();


    static
    {
        volumesByPath = Collections.emptyMap();
        externalStorageDir = Environment.getExternalStorageDirectory();
        // Mount parents that startWatching observes in addition to the caller's paths.
        knownMountPrefixes = new String[]{"/mnt/","/Removable/", "/storage/"};
    }

    /**
     * Builds a new observer list: one SdFileObserver per known mount prefix, then one per given
     * path.
     */
    public static synchronized void startWatching(ArrayList paths)
    {
        watchers = new ArrayList();

        for (String path : knownMountPrefixes)
        {
            watchers.add(new SdFileObserver(path));
        }
        for (String path : (ArrayList<String>)paths)
        {
            watchers.add(new SdFileObserver(path));
        }
    }

    /**
     * Stops each observer and drops the list; does nothing if no list was started.
     */
    public static synchronized void stopWatchers()
    {
        if (watchers == null)
            return;

        for (SdFileObserver watcher : (ArrayList<SdFileObserver>)watchers)
        {
            watcher.stopWatching();
        }
        watchers = null;
    }

    /**
     * Rebuilds the volume map.
     * @return paths of the mounted volumes, sorted, or null if there is no StorageManager
     */
	public static synchronized ArrayList refreshVolumes()
	{
        Context context = BaseApplication.get();

        StorageManager storageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null)
            return null;

        ArrayList paths = new ArrayList();
        HashMap<String, StorageVolumeInfo> volumesByPath = new HashMap<>();

        List<StorageVolume> vols = getAllStorageVolumes(storageManager);

        // Called for its side effect of filling cachedTotalBytes.
        getPrimaryTotalBytes();

        for (StorageVolume volume : vols)
        {
            //noinspection ConstantConditions
            if (volume == null)
            {
                continue;
            }

            String path = getStorageVolumePath(volume);
            //noinspection ConstantConditions
            if (path == null)
                continue;
            String desc = getVolumeDescription(volume);
            boolean mounted;
            String state = volume.getState();
            // A read-only mount still counts as mounted.
            mounted = state.equals(Environment.MEDIA_MOUNTED) ||
                    state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);

            boolean isOtgDrive;
            try
            {
				isOtgDrive = OtgHacksApi.checkForOtgDrive(volume, storageManager);
            }
            catch (VolInfoNotFound e)
            {
                continue;
            }

            // A mounted volume with no description is named from its path. This getVolumeLabel
            // call still reads the previous map.
            if (TextUtils.isEmpty(desc) && mounted)
                desc = getVolumeLabel(path);
            if (desc != null && mounted)
            {
                boolean removable;
                try
                {
                    // If the reflective isRemovable call fails, the volume is treated as
                    // removable.
                    removable = (boolean)(Boolean)volume.getClass()
                            .getMethod("isRemovable").invoke(volume);
                }
                catch (Throwable t)
                {
                    removable = true;
                }

                StorageVolumeInfo info = new StorageVolumeInfo(volume, desc, path,
                        removable, isOtgDrive);

                paths.add(path);
                volumesByPath.put(path, info);
            }
        }

        // only acquires and releases the OtgHacksApi lock
        synchronized (OtgHacksApi.class)
        {
        }

        final List<String> pathsFinal = paths;

        final HashMap<String, StorageVolumeInfo> hashFinal = volumesByPath;
        // Internal storage first, then SD cards, then USB drives, each by label.
        Collections.sort(pathsFinal, (a, b) -> {
            StorageVolumeInfo va = hashFinal.get(a);
            StorageVolumeInfo vb = hashFinal.get(b);
            // Internal volumes rank 0, other non-USB volumes 1 and USB volumes 2. Within a rank,
            // labels compare ignoring case, so SD cards "b" and "A" sort as "A", "b".
            int ra = va.internal ? 0 : va.usb ? 2 : 1;
            int rb = vb.internal ? 0 : vb.usb ? 2 : 1;
            return ra != rb ? Integer.compare(ra, rb) : va.label.compareToIgnoreCase(vb.label);
        });

        // The new map is published only after it is complete and the list is sorted.
        SdEnvironment.volumesByPath = hashFinal;
		return paths;
	}

    @Nullable
	public static synchronized StorageVolumeInfo getVolumeForPath(@NonNull String path, boolean realAndromaxPathsToo)
	{
	    if (! realAndromaxPathsToo)
        {
            return volumesByPath.get(path);
        }

		for (Map.Entry<String, StorageVolumeInfo> pathEntry : volumesByPath.entrySet())
		{
			if (path.startsWith(pathEntry.getKey()))
			{
				return pathEntry.getValue();
			}
		}
		return null;
	}

    @Nullable
	public static synchronized String getVolumeRootPath(@NonNull String path)
	{
        // Returns the root of the volume holding path, found by prefix match. It gives null for an
        // empty path or a path on no known volume.
        if (Debug.wtf(TextUtils.isEmpty(path)))
            return null;

		StorageVolumeInfo info = getVolumeForPath(stripTrailingSlash(path), true);

		if (info == null)
			return null;

		return info.path;
	}

    public static StorageType getStorageType(@NonNull StorageVolumeInfo info)
    {
        // A non-removable volume is INTERNAL and a removable USB volume is USB. A removable volume
        // at the primary external storage directory is DEFAULT_EXTERNAL, and any other is
        // EXTERNAL.
        if (!info.removable)
        {
            return StorageType.INTERNAL;
        }
        else
        {
            if (info.usb)
                return StorageType.USB;
        }

        String primarySdCard = Environment.getExternalStorageDirectory().getAbsolutePath();

        if (info.path.equals(primarySdCard))
        {
            return StorageType.DEFAULT_EXTERNAL;
        }

        return StorageType.EXTERNAL;
    }

    public static StorageType getStorageTypeForPath(@NonNull String path)
    {
        path = stripTrailingSlash(path);

        // Only exact volume roots are found here; any other path is classed by isInInternalStorage
        // alone.
        StorageVolumeInfo info = getVolumeForPath(path, false);

        if (info == null)
        {
            if (isInInternalStorage(path))
            {
                return StorageType.INTERNAL;
            }
            else
            {
                //an unknown path outside the internal storage is assumed to be an SD card...
                return StorageType.EXTERNAL;
            }
        }

        return getStorageType(info);
    }

    /**
     * Searches by volume UUID under the class lock, then classifies outside it. An unknown UUID is
     * reported as EXTERNAL.
     */
    public static StorageType getStorageTypeForUuid(@NonNull String uuid)
    {
    	StorageVolumeInfo found = null;

	    synchronized (SdEnvironment.class)
	    {
		    for (Map.Entry<String, StorageVolumeInfo> pathEntry : volumesByPath.entrySet())
		    {
			    String volumeUuid = pathEntry.getValue().volume.getUuid();
			    if (uuid.equals(volumeUuid))
			    {
				    found = pathEntry.getValue();
				    break;
			    }
		    }
	    }

	    return found != null
											   ? getStorageType(found)
											   : StorageType.EXTERNAL;
    }

    @TargetApi(30)
    @Nullable
    public static String getStorageVolumePath(StorageVolume vol)
    {
	    String path = null;
	    // From API 30 the public getDirectory gives the path, or null if there is none. Earlier
	    // releases call getPath by reflection; a failure is logged and null is returned.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
	    {
		    File dir = vol.getDirectory();
		    if (dir == null)
			    return null;
		    else
			    return dir.toString();
	    }
	    else
	    {
		    try
		    {
			    if (getPathMethod == null)
			    {
				    getPathMethod = StorageVolume.class.getMethod("getPath");
			    }
			    path = (String)getPathMethod.invoke(vol);
		    } catch (Throwable e)
		    {
			    Debug.wtf(e);
		    }
		    return path;
	    }
    }

    /**
     * Internal paths get the localized internal-storage name, and known volume roots get their
     * stored label. Otherwise the last path segment is used with underscores turned to spaces,
     * trimmed, and its first letter uppercased, so "/storage/my_drive" gives "My drive".
     */
    public static synchronized String getVolumeLabel(String path)
    {
        if (isInInternalStorage(path))
        {
            return BaseApplication.get().getString(R.string.drawer_internal_storage);
        }
        else
        {
            StorageVolumeInfo staticVolume = getVolumeForPath(path, false);
            if (staticVolume != null)
            {
                return staticVolume.label;
            }
            //we can't find a volume but still need to provide a proper label
            path = path.substring(path.lastIndexOf('/') + 1).replace('_', ' ').trim();
            path = path.substring(0, 1).toUpperCase(Locale.ENGLISH) + path.substring(1);
            return path;
        }
    }

    /**
     * Shared with getPrimaryTotalBytes. -1 also means not yet computed, so a successful lookup
     * runs once; an error is stored as -2 and is not retried.
     */
    public static long cachedTotalBytes = -1;

    // Total bytes of the primary storage, cached; -1 below API 26, -2 on error
    public static synchronized long getPrimaryTotalBytes()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return -1;

        long res = cachedTotalBytes;

        if (res == -1)
        {
            try
            {
                final Context context = BaseApplication.get();
                final StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
                res = cachedTotalBytes = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
            }
            catch (IOException e)
            {
                Debug.wtf(e);
                res = cachedTotalBytes = -2;
            }
        }

        return res;
    }

    /** Verifies whether the path is on the internal storage, even if the path is invalid. */
    public static boolean isInInternalStorage(String path)
    {
        if (TextUtils.isEmpty(path))
            return false;

		/*
		    Apparently /storage/emulated/ are also on the internal storage.
		 */
        if (path.startsWith("/storage/emulated"))
            return true;

        // Otherwise path must equal the external storage directory or continue it with '/'. With
        // "/sdcard", "/sdcard/x" matches but "/sdcard2" does not.
        String internalPath = externalStorageDir.getPath();
        if (path.startsWith(internalPath))
        {
            if (path.length() == internalPath.length())
            {
                return true;
            }
            else
            {
                if (path.charAt(internalPath.length()) == '/')
                {
                    return true;
                }
            }
        }

        return false;
    }

    public static StorageUsage getSpaceInfo(String path)
    {
        StatFs stat;
        long freeSpace;
        long totalSpace;
        File file = null;

        // If StatFs can't be built for the path, free and total space come from java.io.File
        // instead.
        try
        {
            stat = new StatFs(path);
        }
        catch (Exception ex)
        {
            stat = null;
            ex.printStackTrace();
            file = new File(path);
        }
        freeSpace = (stat == null) ?
                        file.getFreeSpace() :
                        stat.getAvailableBytes();
        totalSpace = (stat == null) ?
                         file.getTotalSpace() :
                         stat.getTotalBytes();

		// total internal capacity only for paths on the internal storage
		long totalInternal;
		if (isInInternalStorage(path))
			totalInternal = getPrimaryTotalBytes();
		else
			totalInternal = -1;

        return new StorageUsage(freeSpace, totalSpace, totalInternal, path);
    }

    /**
     * Gets the volume description
     * @return volume's name or null in case of failure
     */
    public static String getVolumeDescription(StorageVolume volume)
    {
        String desc = null;

        // Three reflective sources are tried in order, each only if the one before gave an empty
        // result: the description resource id, then getDescription(), then
        // getDescription(Context).
        try
        {
            int descId = (Integer)volume.getClass().getMethod("getDescriptionId").invoke(volume);
            desc = BaseApplication.get().getString(descId);
        }
        catch(Throwable t2)
        {
        }

        if(TextUtils.isEmpty(desc))
        {
            try
            {
                desc = (String)volume.getClass().getMethod("getDescription").invoke(volume);
            }
            catch(Throwable t3)
            {
            }

            if(TextUtils.isEmpty(desc))
            {
                try
                {
                    desc = (String)volume.getClass().getMethod("getDescription", Context.class).
                            invoke(volume, BaseApplication.get());
                }
                catch(Throwable t)
                {
                }
            }

            // the description may be a resource reference like "@name"
            try
            {
                // This runs only when the resource-id source failed. A null desc throws here, the
                // exception is swallowed, and null is returned.
                if (desc.startsWith("@"))
                {
                    int resId = BaseApplication.get().getResources().getIdentifier(desc.substring(1), null, "android");
                    if (resId != 0)
                    {
                        desc = BaseApplication.get().getString(resId);
                    }
                }
            }
            catch(Throwable t)
            {
            }
        }

        return desc;
    }

    /**
     * Returns the list of all storage volumes available to the system.
     * on API30 contains recently connected storage volumes.
     */
    public static List<StorageVolume> getAllStorageVolumes(StorageManager storageManager)
    {
        // From API 30, each mounted recent volume that isn't already in the list (by
        // StorageVolume.equals) is appended to the list that getStorageVolumes returned.
        List<StorageVolume> currentVolumes = storageManager.getStorageVolumes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            List<StorageVolume> recentVolumes = storageManager.getRecentStorageVolumes();
            for (StorageVolume recentVolume : recentVolumes)
            {
				if (!Environment.MEDIA_MOUNTED.equals(recentVolume.getState()))
					continue;

                boolean found = false;
                for (StorageVolume currentVolume : currentVolumes)
                {
                    if (recentVolume.equals(currentVolume))
                    {
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    currentVolumes.add(recentVolume);
                }
            }
        }
        return currentVolumes;
    }


    /**
     * Looks up exact roots only; any path that isn't a known volume root counts as removable.
     */
    public static synchronized boolean isRemovable(String fullPath)
    {
        StorageVolumeInfo staticVolume = getVolumeForPath(fullPath, false);
        if(staticVolume == null)
            return true;
        return staticVolume.removable;
    }

    /**
     * True only if fullPath, after stripTrailingSlash, is a known volume root. An empty path is
     * reported through Debug.assrt and gives false.
     */
    public static synchronized boolean isMountedPath(String fullPath)
	{
	    if (! Debug.assrt(!TextUtils.isEmpty(fullPath)))
	        return false;

		StorageVolumeInfo staticVolume = getVolumeForPath(stripTrailingSlash(fullPath), false);
		return staticVolume != null;
	}

	/**
	 * Expects a non-empty path. SupportHelper.trimmedSubstring is applied only when the last
	 * character is '/', so keys line up with the map's form.
	 */
	public static String stripTrailingSlash(@NonNull String path)
	{
		return path.charAt(path.length() - 1) == '/'
											   ? SupportHelper.trimmedSubstring(1, 0, path)
											   : path;
	}
}
