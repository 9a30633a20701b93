/*
 * Holds the free, total and used byte counts for a directory, plus the share used as a rounded
 * percentage. The total can be raised to a larger platform-reported storage total first.
 */
package storage;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

public final class StorageSpaceInfo {
    public final long freeBytes;
    public final long totalBytes;
    public final long usedBytes;
    public final int percentUsed;

    public StorageSpaceInfo(long freeBytes, long totalBytes, String directoryUri, long storageTotal) {
        // The total is raised only when the device total is known (positive) and checkAssertWith
        // passes for it being larger. For example, a filesystem total of 100 with a storageTotal
        // of 120 becomes 120.
        if (storageTotal > 0 && Debug.checkAssertWith(storageTotal > totalBytes, directoryUri)) {
            totalBytes += storageTotal - totalBytes;
        }
        this.freeBytes = freeBytes;
        this.totalBytes = totalBytes;
        this.usedBytes = totalBytes - freeBytes;
        boolean didNotFail = true;
        // A total of zero or less gives 0 percent, which avoids dividing by zero.
        if (Debug.checkAssertWith(totalBytes <= 0 ? false : didNotFail, directoryUri)) {
            // Example: 30 free of 120 total gives 90 used and round(75.0) = 75 percent.
            this.percentUsed = Math.round((float) this.usedBytes / totalBytes * 100.0f);
        } else {
            this.percentUsed = 0;
        }
    }

    @Override
    @NonNull
    public final String toString() {
        return "" + this.percentUsed + " " + this.usedBytes + " " + this.totalBytes;
    }
}
