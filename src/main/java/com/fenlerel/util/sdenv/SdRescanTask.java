/*
 * Debounced rescan run on the timer that SdFileObserver schedules. Only the most recently
 * scheduled task does work: it re-reads the volume list, and if the count changed it rewatches the
 * new paths and notifies each registered listener. That task then cancels and clears the shared
 * timer.
 */
package com.fenlerel.util.sdenv;

import java.util.ArrayList;
import java.util.TimerTask;

public final class SdRescanTask extends TimerTask
{
    @Override
    public final void run()
    {
        synchronized (SdEnvironment.class) {
            // Each file event replaces changeListener, so older queued tasks return here and only
            // the last task of a burst rescans.
            if ((Object)this != SdEnvironment.changeListener) return; // superseded by a different change listener
        }
        ArrayList vols = SdEnvironment.refreshVolumes();
        // only if there is something new to inform the receivers
        if ((SdEnvironment.cachedPaths != null) && (vols.size() == SdEnvironment.cachedPaths.size()))
            vols = null;
        if (vols != null) {
            SdEnvironment.stopWatchers();
            SdEnvironment.startWatching(vols);
            SdEnvironment.cachedPaths = vols;
            synchronized (SdEnvironment.class) {
                for (Object scl : SdEnvironment.pendingVolumes)
                    ((SdChangeListener) scl).onStorageChanged();
            }
        }
        synchronized (SdEnvironment.class) {
            // Checked again because a newer task may have been scheduled during the rescan, and in
            // that case the timer is left running for it.
            if ((Object)this == SdEnvironment.changeListener) {
                if (SdEnvironment.refreshTimer != null) {
                    SdEnvironment.refreshTimer.cancel();
                    SdEnvironment.refreshTimer = null;
                }
                SdEnvironment.changeListener = null;
            }
        }
    }
}
