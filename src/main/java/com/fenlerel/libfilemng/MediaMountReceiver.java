/*
 * Keeps one shared broadcast receiver for storage mount, unmount and eject events and passes each
 * event on to the registered StorageObserver objects. Adding an observer registers the receiver,
 * and removing the last one unregisters it and drops the cached root list. On every event the list
 * of storage roots is rebuilt from the current volumes before any observer is notified, so an
 * observer that reads rootEntries during its callback sees the new list.
 */
package com.fenlerel.libfilemng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.soldatra.R;

import filesource.FileEntry;
import helpers.FileIcons;
import storage.StorageVolumeManager;
import app.util2.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class MediaMountReceiver extends BroadcastReceiver {

    public interface StorageObserver {
        default void onMediaMounted(String path) {
        }

        default void onMediaChanged(String path) {
        }
    }

    public static MediaMountReceiver instance;

    public ArrayList observers;

    public ArrayList rootEntries;

    public boolean registered;

    /**
     * Appends one root entry per scanned volume, named by its volume label, with the external
     * description when the volume is removable and the internal one otherwise; each entry's uri is
     * the file uri of the volume path.
     */
    public final void populateRoots(List<FileEntry> entries) {
        List<String> scanVolumes = StorageVolumeManager.scanVolumes();
        // The volumes are watched for changes by a task started before the entries are built;
        // the loop does not wait for it.
        DialogUtils.executor.execute(() -> {
            StorageVolumeManager.stopWatchers();
            StorageVolumeManager.startWatching(scanVolumes);
        });
        CharSequence descriptionInternalStorage = BaseApplication.get().getText(R.string.internal_storage_description);
        CharSequence descriptionExternalStorage = BaseApplication.get().getText(R.string.external_files_description);
        for (String volume : scanVolumes) {
            String name = StorageVolumeManager.getVolumeLabel(volume);
            CharSequence description = StorageVolumeManager.isRemovable(volume) ? descriptionExternalStorage : descriptionInternalStorage;
            final int iconRes = FileIcons.getIconForPath(volume);
            Uri uri = Uri.fromFile(new File(volume));
            final FixedPathEntry rootEntry = new FixedPathEntry(
                    uri,
                    name,
                    iconRes,
                    description,
                    R.layout.icon_root_list_item);
            entries.add(rootEntry);
        }
    }

    public MediaMountReceiver() {
        observers = new ArrayList();
    }

    /**
     * Creates the shared instance lazily on first use.
     */
    public static MediaMountReceiver getInstance() {
        if (instance == null) {
            instance = new MediaMountReceiver();
        }
        return instance;
    }

    /**
     * A duplicate observer is ignored. The receiver is registered through registerReceiverSafely
     * on every call, not only for the first observer, and the file scheme is added because media
     * broadcasts carry the volume path as a file data uri.
     */
    public final void addObserver(StorageObserver observer) {
        Objects.requireNonNull(observer, "Cannot register null observer.");
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        if (!observers.isEmpty()) {
            registered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
            filter.addAction(Intent.ACTION_MEDIA_EJECT);
            filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            filter.addDataScheme("file");
            BaseApplication.registerReceiverSafely(this, filter);
        }
    }

    /**
     * Only when the last observer leaves is the receiver unregistered and the cached roots
     * cleared; errors from unregistering are swallowed so that the state still resets.
     */
    public final void removeObserver(StorageObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty()) {
            try {
                BaseApplication.unregisterReceiverSafely(this);
            } catch (Throwable th) {
            }
            registered = false;
            ArrayList arrayList = rootEntries;
            if (arrayList != null) {
                arrayList.clear();
                rootEntries = null;
            }
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (observers == null) {
            return;
        }
        // Roots are rebuilt before any observer runs. Every observer gets onMediaChanged with the
        // event's data string, preceded by onMediaMounted for a mount event.
        ArrayList arrayList = new ArrayList();
        rootEntries = arrayList;
        populateRoots(arrayList);
        Iterator it = observers.iterator();
        while (it.hasNext()) {
            StorageObserver next = (StorageObserver) it.next();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                next.onMediaMounted(intent.getDataString());
            }
            next.onMediaChanged(intent.getDataString());
        }
    }
}
