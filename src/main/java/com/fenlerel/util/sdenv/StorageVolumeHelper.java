/*
 * Finds USB-backed storage volumes by calling hidden StorageManager, volume and disk methods
 * through reflection, looking each method up by name at run time. isUsbVolume maps a public
 * StorageVolume to its hidden volume record by UUID and asks that record's disk whether it is USB.
 * addUsbVolumes runs only on Android M: it walks every hidden volume and adds readable USB ones
 * that are not already known to the caller's map and name list. Both rely on getDiskObject to
 * reach a volume's disk, and reflection failures are logged and read as "no disk" or "not USB".
 */
package com.fenlerel.util.sdenv;

import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.ui.Debug;

import storage.StoragePathUtils;
import storage.VolumeInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
public class StorageVolumeHelper {

    /**
     * Returns null when the object has no public getDisk method or the call throws; the error is
     * logged, not rethrown.
     */
    public static Object getDiskObject(Object manager) {
        Object disk = null;
        try {
            Method method = manager.getClass().getMethod("getDisk");
            disk = method.invoke(manager);
        } catch (Throwable e) {
            Debug.logThrowable(e);
        }

        return disk;
    }

    /**
     * Below API N, or for a volume with no UUID, the answer is false with no lookup.
     * VolInfoNotFound is thrown only when the manager returns null for the UUID; any other
     * reflection failure is logged and gives false.
     */
    public static boolean isUsbVolume(StorageVolume storageVolume, StorageManager sm) throws VolInfoNotFound {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && storageVolume.getUuid() != null) {
            boolean isUsb = false;

            try {
                Method findVolume = sm.getClass().getMethod("findVolumeByUuid", String.class);
                final Object volInfo = findVolume.invoke(sm, storageVolume.getUuid());

                if (volInfo == null) {
                    throw new VolInfoNotFound();
                }

                Object disk = getDiskObject(volInfo);
                if (disk != null) {
                    Method isUsbMethod = disk.getClass().getMethod("isUsb");
                    isUsb = (boolean)isUsbMethod.invoke(disk);
                }
            } catch (VolInfoNotFound e) {
                boolean enabled = Debug.ENABLED;
                throw e;
            } catch (Throwable ex) {
                Debug.logThrowableWithInfo(ex, storageVolume);
            }

            return isUsb;
        }
        return false;
    }

    /**
     * Synchronized on the class, so concurrent calls cannot interleave writes to the caller's map
     * and list. Both arguments are changed: the map is keyed by path and the list gets the same
     * path appended.
     */
    synchronized public static void addUsbVolumes(StorageManager sm, Map<String, VolumeInfo> volMap2, List<String> volNames) {

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            return;
        }

        // This empty default makes the loop do nothing if getVolumes cannot be called.
        List<Object> volumes = Collections.emptyList();

        try {
            Method getVolumesMethod = sm.getClass().getMethod("getVolumes");
            volumes = (List<Object>) getVolumesMethod.invoke(sm);
        } catch (Throwable e) {
            Debug.logThrowable(e);
        }

        for (Object vol : volumes) {
            String path = null;
            try {
                Method getPathMethod = vol.getClass().getMethod("getPath");
                File pathFile = (File) getPathMethod.invoke(vol);
                if (pathFile != null) {
                    path = pathFile.getAbsolutePath();
                }

            } catch (Throwable e) {
                Debug.logThrowable(e);
            }

            if (path == null) {
                continue;
            }

            Object disk = getDiskObject(vol);
            // Paths already in the map are skipped, so repeated calls add no duplicates.
            if (volMap2.containsKey(path)) {
                continue;
            }

            boolean isUsb = false;
            if (disk != null) {
                try {
                    Method isUsbMethod = disk.getClass().getMethod("isUsb");
                    isUsb = (boolean)isUsbMethod.invoke(disk);
                } catch (Throwable e) {
                    Debug.logThrowable(e);
                }
            }

            // A volume with no disk, or whose disk check threw, counts as non-USB.
            if (!isUsb) {
                continue;
            }

            boolean isMountedReadable = false;
            try {
                Method isMountedReadableMethod = vol.getClass().getMethod("isMountedReadable");
                isMountedReadable = (boolean)isMountedReadableMethod.invoke(vol);
            } catch (Throwable e) {
                Debug.logThrowable(e);
            }

            if (!isMountedReadable) {
                continue;
            }

            // The mount point is rewritten to the /storage form, so /mnt/media_rw/ABCD-1234
            // becomes /storage/ABCD-1234; the map key and list entry both use this form.
            int pathIndex = path.indexOf("/mnt/media_rw");
            if (pathIndex >= 0) {
                path = path.replace("/mnt/media_rw", "/storage");
            }

            // The disk is non-null here, because only a disk can report USB.
            String label = StoragePathUtils.getDiskLabel(disk);
            volMap2.put(path, new VolumeInfo(null, label, path, true, true));
            volNames.add(path);
        }
    }

}
