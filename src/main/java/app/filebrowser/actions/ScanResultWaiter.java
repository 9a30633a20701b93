/*
 * Collects one scan result for a thread waiting on the shared lock: the last path segment of the
 * scanned uri is appended to the output, then all waiters are woken.
 */
package app.filebrowser.actions;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class ScanResultWaiter implements MediaScannerConnection.OnScanCompletedListener {
    public final Object lock;
    public final StringBuilder output;

    public ScanResultWaiter(final StringBuilder output, final Object lock) {
        this.output = output;
        this.lock = lock;
    }

    @Override
    public final void onScanCompleted(final String path, final Uri uri) {
        // A failed scan gives a null uri; waiters are still woken, with the output unchanged.
        if (uri != null) {
            this.output.append(uri.getLastPathSegment());
        }
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }
}
