/*
 * Tracks the device's mounted storage volumes in a static map from path to VolumeInfo, and answers
 * path, label, type and free-space queries from it. scanVolumes gathers the volumes through
 * StorageManager. It uses public APIs on newer releases and reflection on older ones, sorts the
 * paths with VolumeComparator and replaces the map. addListener registers a listener and starts
 * VolumeWatcher observers on the mount prefixes and on each volume path. Their events schedule a
 * RescanTask, which rescans and notifies listeners. Most methods that touch the shared static
 * state synchronize on this class, which RescanTask and VolumeWatcher also lock.
 */
package storage;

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

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.sdenv.StorageType;
import com.fenlerel.util.sdenv.VolInfoNotFound;

import app.features.FeatureFlags;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

public final class StorageVolumeManager {
    /**
     * Root of the primary external storage, read once when the class loads. isInternalStorage
     * tests paths against it.
     */
    public static final File externalDir;

    static {
        externalDir = Environment.getExternalStorageDirectory();
    }

    /**
     * Parent directories watched in addition to each volume path, so that changes inside them,
     * such as mount points appearing, also schedule a rescan.
     */
    public static final String[] mountPrefixes = {"/mnt/", "/Removable/", "/storage/"};

    /**
     * List of active VolumeWatcher objects. It is null while nothing is being watched, and
     * stopWatchers sets it back to null.
     */
    public static ArrayList watchers = null;
    /**
     * Volume paths from the last scan. RescanTask compares the size of a new scan with this list
     * to decide whether to notify listeners.
     */
    public static ArrayList lastVolumes;
    /**
     * Registered VolumeListener objects. VolumeWatcher ignores file events while this list is
     * empty.
     */
    public static ArrayList listeners = new ArrayList();

    /**
     * The latest scan result, keyed by each path as scanned. It starts empty and scanVolumes
     * replaces it as a whole, never editing it in place.
     */
    public static Map<String, VolumeInfo> volumesByPath = Collections.emptyMap();

    /**
     * Cache for getPrimaryTotalBytes. -1 is the unread state, so once a failure is stored as -2
     * the stats service is not queried again.
     */
    public static long cachedTotalBytes = -1;
    /**
     * Debounce timer. VolumeWatcher creates it on the first event and RescanTask cancels it once
     * no task is pending.
     */
    public static Timer rescanTimer;
    /**
     * The most recently scheduled RescanTask. Only this task may scan; older tasks see that they
     * were replaced and return early.
     */
    public static RescanTask pendingTask;

    /**
     * Reflected hidden methods, looked up once and then reused. They are needed only on releases
     * that lack the matching public API.
     */
    public static Method getVolumeListMethod = null;
    public static Method getPathMethod = null;

    /**
     * A null listener is ignored. Any existing watchers are stopped first, so each call rebuilds
     * them from a fresh scan. That scan also stores lastVolumes as the baseline for later rescans.
     */
    public static synchronized void addListener(VolumeListener listener) {
        if (listener == null) {
            return;
        }
        if (watchers != null) {
            stopWatchers();
        }
        listeners.add(listener);
        lastVolumes = (ArrayList)scanVolumes();
        startWatching(lastVolumes);
    }

    /**
     * Stops every observer and drops the list. If no watchers are active, it does nothing.
     */
    public static synchronized void stopWatchers() {
        ArrayList watcherList = watchers;
        if (watcherList == null) {
            return;
        }
        ArrayList watcher = watchers;
        Iterator iterator = watcher.iterator();
        while (iterator.hasNext()) {
            VolumeWatcher volumeWatcher = (VolumeWatcher)iterator.next();
            volumeWatcher.stopWatching();
        }
        watchers = null;
    }

    /**
     * Returns the sorted paths of mounted volumes and, as a side effect, replaces volumesByPath.
     * If the storage service is unavailable, it returns null and leaves the map unchanged.
     */
    public static synchronized List<String> scanVolumes() {
        VolumeInfo value;
        StorageManager storageManager = (StorageManager) BaseApplication.get().getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) return null;
        ArrayList volumes = new ArrayList();
        HashMap<String, VolumeInfo> volumesByPath = new HashMap<String, VolumeInfo>();
        List<StorageVolume> storageVolumes = StorageVolumeManager.getVolumeList(storageManager);
        // The return value is discarded. The call only fills cachedTotalBytes before later space
        // queries need it.
        StorageVolumeManager.getPrimaryTotalBytes();
        for (StorageVolume storageVolume : storageVolumes) {
            String path;
            String state;
            boolean isMounted;
            boolean isUsb;
            if (storageVolume == null) continue;
            path = getVolumePathOf(storageVolume);
            if (path == null) continue;
            String description = StorageVolumeManager.getVolumeDescription(storageVolume);
            // A volume counts as mounted when its state is mounted or mounted_ro. Before API 24
            // the state comes from the hidden getVolumeState. If that call fails, the volume
            // counts as unmounted and is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                state = storageVolume.getState();
                isMounted = state.equals("mounted") || state.equals("mounted_ro");
            } else {
                isMounted = false;
                try {
                    Method volumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                    state = (String) volumeState.invoke(storageManager, path);
                    isMounted = state.equals("mounted") || state.equals("mounted_ro");
                } catch (Throwable th) {
                    // do nothing
                }
            }
            // If the storage manager cannot resolve a volume's UUID, the volume is left out of the
            // scan entirely.
            try {
                isUsb = VolumeReflection.isUsbVolume(storageVolume, storageManager);
            } catch (VolInfoNotFound v) {
                continue;
            }
            // An empty description is replaced by a label built from the path, but only for
            // mounted volumes. getVolumeLabel looks this path up in the previous map, because the
            // new one is not yet published.
            if (TextUtils.isEmpty(description)) {
                if (!isMounted) continue;
                description = StorageVolumeManager.getVolumeLabel(path);
            }
            if (description == null || !isMounted) continue;
            // A volume counts as removable unless the hidden isRemovable method can be called and
            // returns false.
            boolean isRemovable = true;
            try {
                Method isRemovable2 = storageVolume.getClass().getMethod("isRemovable");
                isRemovable = (Boolean)isRemovable2.invoke(storageVolume);
            } catch (Throwable th) {
                // do nothing
            }
            value = new VolumeInfo(storageVolume, description, path, isRemovable, isUsb);
            volumes.add(path);
            volumesByPath.put(path, value);
        }
        Objects.requireNonNull(FeatureFlags.host);
        // Adds USB volumes that appear only in the hidden volume list. The helper does nothing
        // outside API 23.
        VolumeReflection.addUsbVolumes(storageManager, volumesByPath, volumes);
        // The comparator reads the new local map, so every path collected above, including the USB
        // ones, has an entry.
        Collections.sort(volumes, new VolumeComparator(volumesByPath));
        // The map is published only after it is complete. Until then, lookups keep using the
        // previous scan.
        StorageVolumeManager.volumesByPath = volumesByPath;
        return volumes;
    }

    /**
     * Replaces watchers with one observer per mount prefix plus one per given path, and each
     * observer starts watching when it is built. Earlier observers are not stopped here, so
     * callers run stopWatchers first.
     */
    public static synchronized void startWatching(List<String> list) {
        watchers = new ArrayList();
        String[] strings = mountPrefixes;
        for (String string : strings) {
            VolumeWatcher volumeWatcher = new VolumeWatcher(string);
            watchers.add(volumeWatcher);
        }
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            String string = (String)iterator.next();
            VolumeWatcher volumeWatcher = new VolumeWatcher(string);
            watchers.add(volumeWatcher);
        }
    }

    /**
     * Only an exact volume root matches. A path that is not a known volume root counts as
     * removable.
     */
    public static synchronized boolean isRemovable(String path) {
        VolumeInfo info = StorageVolumeManager.findVolume(path, false);
        return info == null || info.removable;
    }

    /**
     * True for any path under /storage/emulated, for the primary external directory itself, and
     * for paths inside it. The separator check means that with a root of /sdcard, /sdcard/Download
     * is internal but /sdcard2 is not.
     */
    public static boolean isInternalStorage(String directoryUri) {
        if (TextUtils.isEmpty(directoryUri)) {
            return false;
        }
        if (directoryUri.startsWith("/storage/emulated")) {
            return true;
        }
        String string2 = externalDir.getPath();
        if (directoryUri.startsWith(string2)) {
            if (directoryUri.length() == string2.length()) {
                return true;
            }
            if (directoryUri.charAt(string2.length()) == '/') {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires a non-empty path, which Debug reports otherwise. After one trailing slash is
     * removed, it matches only exact volume roots, so a subfolder of a volume returns false.
     */
    public static synchronized boolean isKnownVolume(String directoryUri) {
        if (!Debug.checkAssert(!TextUtils.isEmpty(directoryUri))) return false;
        directoryUri = StorageVolumeManager.stripTrailingSlash(directoryUri);
        return StorageVolumeManager.findVolume(directoryUri, false) != null;
    }

    /**
     * Returns the root of the first volume whose path is a string prefix of the argument. For
     * example, /storage/ABCD-1234/Music gives /storage/ABCD-1234. Empty input or no match gives
     * null.
     */
    @Nullable
    public static synchronized String getVolumePath(@NonNull String string) {
        if (Debug.assertNot(TextUtils.isEmpty(string))) {
            return null;
        }
        String string2 = StorageVolumeManager.stripTrailingSlash(string);
        VolumeInfo volumeInfo = StorageVolumeManager.findVolume(string2, true);
        if (volumeInfo == null) {
            return null;
        }
        return volumeInfo.path;
    }

    /**
     * Returns the description of the scanned volume whose UUID equals the argument, not its path.
     * It returns null before API 24, when nothing matches, and skips entries that have no
     * StorageVolume.
     */
    @TargetApi(24)
    @Nullable
    public static synchronized String getPathForUuid(@NonNull String uuid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        Iterator iterator = volumesByPath.values().iterator();
        while (iterator.hasNext()) {
            VolumeInfo volume = (VolumeInfo)iterator.next();
            if (volume.volume == null) continue;
            String uuid2 = StorageVolumeManager.getUuidOf(volume.volume);
            if (uuid.equals(uuid2)) {
                return volume.description;
            }
        }
        return null;
    }

    /**
     * A non-removable volume is INTERNAL whatever its other flags. A removable USB volume is USB.
     * Any other removable volume is DEFAULT_EXTERNAL only when its path equals the primary
     * external directory, and EXTERNAL otherwise.
     */
    public static StorageType getStorageType(@NonNull VolumeInfo volume) {
        StorageType result;
        if (!volume.removable) {
            result = StorageType.INTERNAL;
        } else if (volume.usb) {
            result = StorageType.USB;
        } else {
            String string = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (volume.path.equals(string)) {
                result = StorageType.DEFAULT_EXTERNAL;
            } else {
                result = StorageType.EXTERNAL;
            }
        }
        return result;
    }

    /**
     * Paths that are not known volume roots fall back to INTERNAL if isInternalStorage accepts
     * them, and to EXTERNAL otherwise.
     */
    public static StorageType getStorageTypeOfPath(@NonNull String path) {
        path = StorageVolumeManager.stripTrailingSlash(path);
        VolumeInfo volumeInfo = StorageVolumeManager.findVolume(path, false);
        if (volumeInfo == null) {
            if (StorageVolumeManager.isInternalStorage(path)) {
                return StorageType.INTERNAL;
            }
            return StorageType.EXTERNAL;
        }
        return StorageVolumeManager.getStorageType(volumeInfo);
    }

    /**
     * From API 24 it compares UUIDs exactly. Earlier it accepts the first volume whose path
     * contains the string. If nothing matches, it returns EXTERNAL. Only the search runs under the
     * class lock; the type is worked out after the lock is released.
     */
    public static StorageType getStorageTypeByUuid(@NonNull String uuid) {
        VolumeInfo volume = null;

        synchronized (StorageVolumeManager.class) {
            for (Map.Entry<String, VolumeInfo> e : volumesByPath.entrySet()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (uuid.equals(e.getValue().volume.getUuid())) {
                        volume = e.getValue();
                        break;
                    }
                } else if (e.getValue().path.contains(uuid)) {
                    volume = e.getValue();
                    break;
                }
            }
        }
        if (volume != null) {
            return StorageVolumeManager.getStorageType(volume);
        } else {
            return StorageType.EXTERNAL;
        }
    }

    /**
     * Internal paths get the localized internal storage string, and known volume roots get their
     * description. Any other path is named after its last segment, with underscores turned into
     * spaces and the first letter capitalized. For example, /mnt/usb_drive gives Usb drive.
     */
    public static synchronized String getVolumeLabel(String path) {
        if (StorageVolumeManager.isInternalStorage(path)) {
            return BaseApplication.get().getString(R.string.internal_storage);
        }
        VolumeInfo info = StorageVolumeManager.findVolume(path, false);
        if (info != null) {
            return info.description;
        }
        // 47 is the character code of '/'.
        int idx = path.lastIndexOf(47);
        String lastPathSegment = path.substring(idx + 1).replace('_', ' ').trim();
        return "" + lastPathSegment.substring(0, 1).toUpperCase(Locale.ENGLISH) + lastPathSegment.substring(1);
    }

    // Cached total size of the primary storage; -1 before API 26, -2 if it could not be read.
    public static synchronized long getPrimaryTotalBytes() {
        long totalBytes;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return -1;
        }
        long cached = cachedTotalBytes;
        // The stats service is queried only while the cache still holds -1. After that, the stored
        // total or the failure marker is returned.
        if (cached != -1) {
            totalBytes = cached;
        } else {
            StorageStatsManager statsManager = BaseApplication.get().getSystemService(StorageStatsManager.class);
            try {
                totalBytes = statsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
                cachedTotalBytes = totalBytes;
            } catch (IOException e) {
                Debug.assertCause(e);
                cachedTotalBytes = totalBytes = -2;
            }
        }
        return totalBytes;
    }

    /**
     * With allowPrefixMatch false, only an exact key matches. With true, it returns the first
     * entry, in map iteration order, whose key is a string prefix of the argument.
     */
    @Nullable
    public static synchronized VolumeInfo findVolume(@NonNull String string, boolean allowPrefixMatch) {
        VolumeInfo volume;
        if (!allowPrefixMatch) {
            volume = volumesByPath.get(string);
        } else {
            for (Map.Entry<String, VolumeInfo> entry : volumesByPath.entrySet()) {
                if (!string.startsWith(entry.getKey())) continue;
                volume = entry.getValue();
                return volume;
            }
            volume = null;
        }
        return volume;
    }

    /**
     * Removes at most one trailing slash, so /storage/x// becomes /storage/x/. An empty string
     * throws StringIndexOutOfBoundsException.
     */
    public static String stripTrailingSlash(@NonNull String string) {
        return string.charAt(string.length() - 1) == '/' ? string.substring(0, string.length() - 1) : string;
    }

    /**
     * Reads the sizes with StatFs, and falls back to java.io.File if StatFs cannot be built for
     * the path. Internal paths pass the platform's primary total so StorageSpaceInfo can raise the
     * total to it. Other paths pass -1, which StorageSpaceInfo ignores.
     */
    public static StorageSpaceInfo getStorageInfo(String directoryUri) {
        Exception e;
        StatFs statFs = null;
        File file = null;
        try {
            statFs = new StatFs(directoryUri);
        } catch (Exception exception) {
            e = exception;
            e.printStackTrace();
            file = new File(directoryUri);
        }
        long freeBytes = statFs == null ? file.getFreeSpace() : statFs.getAvailableBytes();
        long totalBytes = statFs == null ? file.getTotalSpace() : statFs.getTotalBytes();
        long storageTotal = StorageVolumeManager.isInternalStorage(directoryUri) ? StorageVolumeManager.getPrimaryTotalBytes() : -1;
        return new StorageSpaceInfo(freeBytes, totalBytes, directoryUri, storageTotal);
    }

    /**
     * The result can be null, and VolumeInfo.matchesUuid treats null as expected for internal
     * volumes.
     */
    @TargetApi(24)
    @Nullable
    public static String getUuidOf(StorageVolume volume) {
        return volume.getUuid();
    }

    /**
     * From API 30 it reads the public directory. Earlier it calls the hidden getPath through a
     * cached reflected Method. If that fails, Debug reports it and null is returned.
     */
    @TargetApi(30)
    @Nullable
    public static String getVolumePathOf(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File file = volume.getDirectory();
            return file == null ? null : file.toString();
        }
        String volumePath = null;
        try {
            if (getPathMethod == null) {
                getPathMethod = StorageVolume.class.getMethod("getPath");
            }
            volumePath = (String) getPathMethod.invoke(volume);
        } catch (Throwable assert_) {
            Debug.assertCause(assert_);
        }
        return volumePath;
    }

    /**
     * The parameter is an Object so that hidden disk objects can be passed as well as
     * StorageVolume. It tries a string resource from getDescriptionId, then getDescription(), then
     * getDescription(Context), stopping at the first non-empty result.
     */
    public static String getVolumeDescription(Object volume) {
        String string = null;
        int descId;
        try {
            Method getDescriptionId = volume.getClass().getMethod("getDescriptionId");
            descId = (Integer) getDescriptionId.invoke(volume);
            string = BaseApplication.get().getString(descId);
        } catch (Throwable th) {
            // do nothing
        }
        if (string == null || string.length() == 0) {
            try {
                Method getDescription = volume.getClass().getMethod("getDescription");
                string = (String) getDescription.invoke(volume);
            } catch (Throwable th) {
                // do nothing
            }
            if (string == null || string.length() == 0) {
                try {
                    Method getDescription = volume.getClass().getMethod("getDescription", Context.class);
                    string = (String) getDescription.invoke(volume, BaseApplication.get());
                } catch (Throwable th) {
                    // do nothing
                }
            }
            try {
                // The text after @ is looked up as an android resource name and replaced by that
                // string when found. If all three lookups gave null, the NullPointerException is
                // caught here and null is returned.
                if (string.startsWith("@")) {
                    descId = BaseApplication.get().getResources().getIdentifier(string.substring(1), null, "android");
                    if (descId != 0) {
                        string = BaseApplication.get().getString(descId);
                    }
                }
            } catch (Throwable th) {
                // do nothing
            }
        }
        return string;
    }

    /**
     * From API 24 this is the public volume list. Earlier it comes from the hidden getVolumeList,
     * and is empty if reflection fails. From API 30, mounted recent volumes that are not already
     * in the list are added to it.
     */
    public static List<StorageVolume> getVolumeList(StorageManager instance) {
        List<StorageVolume> result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = instance.getStorageVolumes();
        } else {
            StorageVolume[] volumes = null;
            try {
                if (getVolumeListMethod == null) {
                    getVolumeListMethod = StorageManager.class.getMethod("getVolumeList");
                }
                volumes = (StorageVolume[]) getVolumeListMethod.invoke(instance);
            } catch (Throwable assert_) {
                Debug.assertCause(assert_);
            }
            if (volumes == null) {
                volumes = new StorageVolume[0];
            }
            result = Arrays.asList(volumes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<StorageVolume> recentVolumes = instance.getRecentStorageVolumes();
            outerLoop:
            for (StorageVolume recentVolume : recentVolumes) {
                String state = recentVolume.getState();
                if (!"mounted".equals(state)) continue;
                for (StorageVolume volume : result) {
                    if (recentVolume.equals(volume)) continue outerLoop;
                }
                result.add(recentVolume);
            }
        }
        return result;
    }
}
