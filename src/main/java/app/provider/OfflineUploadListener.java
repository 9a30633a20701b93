/*
 * Close callback for a write descriptor opened on a local copy of an available-offline file. A
 * clean close records the copy as the offline path for the remote URI and then uploads it there
 * with the entry's MIME type. A close that reports an error deletes the copy instead.
 */
package app.provider;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.fenlerel.libfilemng.UriOps;

import filesource.FileEntry;

import java.io.File;
import java.io.IOException;

public final class OfflineUploadListener implements ParcelFileDescriptor.OnCloseListener {
    public final Uri uri;
    public final File file;
    public final FileEntry entry;

    public OfflineUploadListener(Uri uriFromArg, File fileFromArg, FileEntry entryFromArg) {
        this.uri = uriFromArg;
        this.file = fileFromArg;
        this.entry = entryFromArg;
    }

    @Override
    public final void onClose(IOException closeError) {
        Uri uriFromArg = this.uri;
        File fileFromArg = this.file;
        FileEntry entryFromArg = this.entry;
        if (closeError == null) {
            UriOps.accountApi.addFileAvailableOfflinePath(uriFromArg, fileFromArg.getPath(), null);
            UriOps.accountApi.uploadFile(uriFromArg, null, fileFromArg, entryFromArg.getMimeType(), null, true);
        } else {
            fileFromArg.delete();
        }
    }
}
