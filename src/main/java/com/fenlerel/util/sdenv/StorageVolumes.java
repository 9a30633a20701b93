/*
 * Detects USB-backed storage volumes by calling StorageManager and volume methods through
 * reflection by name. getVolumeDisk supplies the disk object that both isUsbVolume and
 * addUsbVolumes ask isUsb. isUsbVolume answers for one StorageVolume, while addUsbVolumes adds
 * mounted USB volumes to the caller's map and list. Reflection failures are logged and treated as
 * not USB, except a missing volume, which isUsbVolume raises as an exception.
 */
package com.fenlerel.util.sdenv;

import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.ui.Debug;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import storage.StoragePathUtils;
import storage.VolumeInfo;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class StorageVolumes {
    /**
     * Works on any object with a public no-argument getDisk. It returns null after logging if the
     * method is missing, the call throws, or the argument is null.
     */
    public static Object getVolumeDisk(Object storageVolOrInfo) {
        Object out = null;
        try {
            Method getDisk = storageVolOrInfo.getClass().getMethod("getDisk");
            out = getDisk.invoke(storageVolOrInfo);
        } catch (Throwable e) {
            Debug.logException(e);
        }
        return out;
    }

    public static boolean isUsbVolume(StorageVolume volume, StorageManager storageManager) throws VolInfoNotFound {
        boolean claim_usb = false;
        //On N+ we can use hidden methods to get the info
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && volume.getUuid() != null) {
            try {
                Method findVolumeByUuid = storageManager.getClass().getMethod("findVolumeByUuid", String.class);
                Object vol = findVolumeByUuid.invoke(storageManager, volume.getUuid());
                // A null lookup is raised so callers can tell an unknown volume from a non-USB
                // one. Its catch comes before the Throwable catch, so it is rethrown rather than
                // logged and swallowed.
                if (vol == null)
                    throw new VolInfoNotFound();
                Object disk = getVolumeDisk(vol);
                if (disk != null) {
                    Method isUsb = disk.getClass().getMethod("isUsb");
                    claim_usb = (Boolean) isUsb.invoke(disk);
                }
            } catch (VolInfoNotFound e) {
                boolean enabled = Debug.enabled;
                throw e;
            } catch (Throwable e) {
                Debug.logExceptionWithData(e, volume);
            }
        }
        return claim_usb;
    }

    /**
     * Mutates both collections passed in, and is synchronized on the class so concurrent calls do
     * not interleave their updates.
     */
    public synchronized static void addUsbVolumes(StorageManager sm, Map<String, VolumeInfo> detectedsVolumes, List<String> externalVolumes) {
        // Runs only on API 23 exactly. On every other level the collections are left untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M)
            return;	//Only M devices
        List<Object> volumes;
        try {
            volumes = (List<Object>) sm.getClass().getMethod("getVolumes").invoke(sm);
        } catch (Throwable th) {
            Debug.logException(th);
            volumes = Collections.emptyList();
        }
        for (Object sv : volumes) {
            String path = null;
            try {
                File file = (File) sv.getClass().getMethod("getPath").invoke(sv);
                if (file != null)
                    path = file.getAbsolutePath();
            } catch (Throwable th) {
                Debug.logException(th);
            }
            if (path == null)
                continue;

            Object disk = getVolumeDisk(sv);
            // Paths already in the map are skipped, so existing entries are not replaced.
            if (detectedsVolumes.containsKey(path))
                continue;

            boolean is_ext = false;
            if (disk != null) {
                try {
                    Method isUsb = disk.getClass().getMethod("isUsb");
                    is_ext = (Boolean) isUsb.invoke(disk);
                } catch (Throwable e) {
                    Debug.logException(e);
                }
            }

            if (is_ext) {
                boolean isMounted = false;
                try {
                    isMounted = (Boolean) sv.getClass().getMethod("isMountedReadable").invoke(sv);
                } catch (Throwable e) {
                    Debug.logException(e);
                }
                // Unmounted or unreadable USB volumes are left out.
                if (!isMounted)
                    continue;

                // For example, /mnt/media_rw/usb1 becomes /storage/usb1, and that rewritten path
                // becomes both the map key and the list entry.
                if (path.contains("/mnt/media_rw")) // 'normalize' the path
                    path = path.replace("/mnt/media_rw", "/storage");

                String uuid = StoragePathUtils.getDiskUuid(disk);

                VolumeInfo vi = new VolumeInfo(null, uuid, path, true, true);
                detectedsVolumes.put(path, vi);
                externalVolumes.add(path);
            }
        }
    }
}
