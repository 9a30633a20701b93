package fileopen;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.network.NetworkUtils;

import com.fenlerel.libfilemng.UriOps;

import crashreport.ErrorDialogs;

import filesource.FileEntry;

/**
 * The drive edition's first look at a file opened from a list that shows files outside their
 * folder (the collections, MdLibraryFragment). A file of the drive can only be opened without a
 * network when it has an offline copy on the device; otherwise the user is told at once that the
 * network is needed, instead of a download that fails later. Every other entry is left to the
 * usual open flow (FileOpener).
 */
public final class MdFileOpener {

    private MdFileOpener() {
    }

    /**
     * @return true when the entry was dealt with here (nothing else should open it)
     */
    public static boolean handleOpen(@NonNull FileEntry entry, @NonNull Activity activity) {
        if (!UriOps.isMsCloudUri(entry.getUri()) || NetworkUtils.isNetworkOnline()) {
            return false;
        }
        // isAvailableOffline is "available offline", getAvailableOfflineFilePath the path of the offline copy.
        if (entry.isAvailableOffline() && entry.getAvailableOfflineFilePath() != null) {
            return false;
        }
        ErrorDialogs.showNetworkError(activity, null);
        return true;
    }
}
