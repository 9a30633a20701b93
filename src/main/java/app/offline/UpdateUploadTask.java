/*
 * Sets the status of the pending entry at a position in the fragment's pendingEntries and
 * schedules a restore of the view. If that slot holds null, it schedules a full refresh instead.
 * The update changes only the in-memory entry, not the database.
 */
package app.offline;

import com.fenlerel.libfilemng.entry.PendingUploadEntry;
import com.fenlerel.office.offline.PendingUploadsFragment;

public final class UpdateUploadTask implements Runnable {
    public final int position;
    public final String value;

    public UpdateUploadTask(PendingUploadsFragment f, int position, String value) {
        this.fragment = f;
        this.position = position;
        this.value = value;
    }

    public final PendingUploadsFragment fragment;

    @Override
    public final void run() {
        PendingUploadsFragment f = fragment;
        int position = this.position;
        String value = this.value;

        PendingUploadEntry entry = f.pendingEntries.get(position);
        if (entry != null) {
            entry.setStatus(value);
            f.scheduleRestore();
        } else {
            f.scheduleRefresh();
        }
    }
}
