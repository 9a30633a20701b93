/*
 * A FileObserver that starts watching as soon as it is built. Each relevant event becomes a
 * delayed RescanTask on the timer that StorageVolumeManager shares.
 */
package storage;

import android.os.FileObserver;

import java.util.Timer;

public final class VolumeWatcher extends FileObserver {
    public VolumeWatcher(String path) {
        super(path);
        startWatching();
    }

    @Override
    public final void onEvent(int event, String path) {
        try {
            // Events with no path, events with none of the low 12 event bits set, and events that
            // arrive while no listener is registered are all ignored.
            if (path == null || (event&0xfff) == 0 || StorageVolumeManager.listeners.isEmpty()) {
                return;
            }
            // Debounce: a rescan runs 500 ms after the latest change.
            synchronized (StorageVolumeManager.class) {
                if (StorageVolumeManager.rescanTimer == null) {
                    StorageVolumeManager.rescanTimer = new Timer();
                }
                // Replacing pendingTask makes any earlier scheduled task exit without scanning,
                // because a RescanTask scans only while it is the pending one.
                StorageVolumeManager.pendingTask = new RescanTask();
                StorageVolumeManager.rescanTimer.schedule(StorageVolumeManager.pendingTask, 500);
            }
        } catch (Throwable assert_) {
            // ignore
        }
    }
}
