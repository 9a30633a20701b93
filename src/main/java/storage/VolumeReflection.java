/*
 * Reflection helpers over hidden StorageManager, volume and disk APIs.
 * StorageVolumeManager.scanVolumes uses them to learn whether a volume lies on a USB disk, and on
 * API 23 to add USB volumes that the public list leaves out. Most failures are reported through
 * Debug and become null or false rather than throwing. The exception is VolInfoNotFound, which
 * tells the scan to drop a volume.
 */
package storage;

import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import androidx.annotation.VisibleForTesting;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.util.sdenv.VolInfoNotFound;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@VisibleForTesting(otherwise=VisibleForTesting.PACKAGE_PRIVATE)
public final class VolumeReflection {

    /**
     * Returns the disk object of a hidden volume-info object. If getDisk cannot be found or its
     * call fails, it reports through Debug and returns null.
     */
    public static Object getDiskOf(Object volInfo) {
        try {
            Method getDiskMethod = volInfo.getClass().getMethod("getDisk");
            return getDiskMethod.invoke(volInfo);
        } catch (Throwable assert_) {
            Debug.assertCause(assert_);
            return null;
        }
    }

    /**
     * Only volumes that have a UUID, on API 24 and later, are checked; all others count as not
     * USB. A volume with no disk counts as not USB. Other reflection errors are reported through
     * Debug and also give false.
     */
    public static boolean isUsbVolume(StorageVolume volume, StorageManager storageManager) throws VolInfoNotFound {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && volume.getUuid() != null) {
            try {
                Method getVolumeByUuid = storageManager.getClass().getMethod("findVolumeByUuid", String.class);
                // The String[] is taken as the varargs array itself, so findVolumeByUuid receives
                // the UUID string as its single argument.
                Object volInfo = getVolumeByUuid.invoke(storageManager, new String[]{volume.getUuid()});
                if (volInfo == null) {
                    throw new VolInfoNotFound();
                }
                Object disk = getDiskOf(volInfo);
                if (disk == null) return false;
                Method isUsb = disk.getClass().getMethod("isUsb");
                return (Boolean) isUsb.invoke(disk);
            } catch (VolInfoNotFound volInfoNotFound) {
                throw volInfoNotFound;
            } catch (Throwable th) {
                Debug.assertCauseWith(th, volume);
            }
        }
        return false;
    }

    // On API 23 USB volumes are not reported as storage volumes, so they are collected from the hidden volume list.
    public static synchronized void addUsbVolumes(StorageManager storageManager, Map<String, VolumeInfo> volumesByPath, List<String> volumes) {
        Object object;
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
            return;
        }
        try {
            Method method = storageManager.getClass().getMethod("getVolumes");
            object = (List<?>) method.invoke(storageManager);
        } catch (Throwable assert_) {
            Debug.assertCause(assert_);
            // If the list cannot be read, the loop below runs over an empty list and adds nothing.
            object = Collections.emptyList();
        }
        for (Object vol : (List<?>)object) {
            String path = null;
            try {
                Method getPath = vol.getClass().getMethod("getPath");
                File file = (File) getPath.invoke(vol);
                if (file != null) {
                    path = file.getAbsolutePath();
                }
            } catch (Throwable assert_) {
                Debug.assertCause(assert_);
            }
            if (path == null) continue;
            Object disk = getDiskOf(vol);
            // Paths that the main scan already recorded keep their existing entry. This check runs
            // before the /mnt/media_rw rewrite below.
            if (volumesByPath.containsKey(path)) continue;
            boolean isUsb = false;
            if (disk != null) {
                try {
                    Method isUsbM = disk.getClass().getMethod("isUsb");
                    isUsb = (Boolean)isUsbM.invoke(disk);
                } catch (Throwable assert_) {
                    Debug.assertCause(assert_);
                }
            }
            // Only disks that are confirmed as USB continue. If the reflective isUsb call fails,
            // the disk counts as not USB.
            if (!isUsb) continue;
            boolean isMounted = false;
            try {
                Method isReadableM = vol.getClass().getMethod("isMountedReadable");
                isMounted = (Boolean)isReadableM.invoke(vol);
            } catch (Throwable assert_) {
                Debug.assertCause(assert_);
            }
            // The volume must also be mounted readable. If this check fails, the volume is skipped
            // in the same way.
            if (!isMounted) continue;
            // The raw mount point is rewritten to the app-visible path. For example,
            // /mnt/media_rw/ABCD becomes /storage/ABCD.
            if (path.contains("/mnt/media_rw")) {
                path = path.replace("/mnt/media_rw", "/storage");
            }
            // The label comes from the disk object, because there is no StorageVolume here to
            // describe.
            String description = StorageVolumeManager.getVolumeDescription(disk);
            // These entries have no StorageVolume, so they carry a null volume and are always
            // marked removable and USB.
            VolumeInfo volInfo = new VolumeInfo(null, description, path, true, true);
            // The entry is added to the caller's list and map, which scanVolumes sorts and
            // publishes afterwards.
            volumes.add(path);
            volumesByPath.put(path, volInfo);
        }
    }
}
