/*
 * A Timer task that performs one debounced volume rescan. It scans only if it is still the latest
 * task that VolumeWatcher scheduled. When the number of volumes changed, it restarts the watchers,
 * records the new list and notifies every listener under the class lock. Afterwards it cancels the
 * shared timer, unless a newer task replaced it during the scan.
 */
package storage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public final class RescanTask extends TimerTask {
    @Override
    public final void run() {
        synchronized (StorageVolumeManager.class) {
            // A later file event replaced this task, so the newer task will do the scan instead.
            if (this != StorageVolumeManager.pendingTask) {
                return;
            }
        }
        List<String> volumes = StorageVolumeManager.scanVolumes();
        // Only the number of volume paths is compared. For example, removing one card and
        // inserting another with the same total count causes no restart and no notification.
        if (StorageVolumeManager.lastVolumes == null || volumes.size() != StorageVolumeManager.lastVolumes.size()) {
            StorageVolumeManager.stopWatchers();
            StorageVolumeManager.startWatching(volumes);
            StorageVolumeManager.lastVolumes = (ArrayList)volumes;
            synchronized (StorageVolumeManager.class) {
                Iterator iterator = StorageVolumeManager.listeners.iterator();
                while (iterator.hasNext()) {
                    VolumeListener listener = (VolumeListener)iterator.next();
                    listener.onVolumesChanged();
                }
            }
        }
        synchronized (StorageVolumeManager.class) {
            // The timer is cancelled only if no new event arrived while scanning. Otherwise it
            // must stay alive to run the pending task.
            if (this == StorageVolumeManager.pendingTask) {
                if (StorageVolumeManager.rescanTimer != null) {
                    StorageVolumeManager.rescanTimer.cancel();
                    StorageVolumeManager.rescanTimer = null;
                }
                StorageVolumeManager.pendingTask = null;
            }
        }
    }
}
