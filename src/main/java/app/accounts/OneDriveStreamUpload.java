/*
 * Uploads an arbitrary input stream to OneDrive under name inside the URI's item. It first copies
 * the stream into a temporary cache file, then uploads from that file with the copied byte count
 * as the size.
 */
package app.accounts;

import android.net.Uri;

import app.onedrive.LimitedFileOutputStream;
import app.onedrive.OneDriveItemUploader;
import app.onedrive.remote.RemoteItem;
import app.jalbevex.tasks.ClientOperation;
import app.util.IoUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.onedrive.OneDriveAccountEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class OneDriveStreamUpload implements ClientOperation<OneDriveItemUploader, OneDriveAccountEntry> {

    public final Uri uri;
    public final String name;
    public final InputStream stream;

    public OneDriveStreamUpload(Uri uri, InputStream stream, String name) {
        this.uri = uri;
        this.stream = stream;
        this.name = name;
    }

    @Override
    public OneDriveAccountEntry execute(OneDriveItemUploader client) throws Throwable {
        // The data is buffered in a temporary file, deleted right away but kept open, so that its size is known
        File file = File.createTempFile("com.onedrive.", ".tmp", BaseApplication.get().getCacheDir());
        // The cap is half the usable space and never above Integer.MAX_VALUE, because the size is
        // passed as an int. For example, 10 GB free gives a 5 GB limit, which is then clamped to
        // about 2 GB.
        long limit = file.getUsableSpace() >> 1;
        long maxSize = Integer.MAX_VALUE;
        if (limit >= maxSize) {
            limit = maxSize;
        }
        LimitedFileOutputStream out = null;
        FileInputStream in = null;
        long size;
        RemoteItem item;
        try {
            try {
                try {
                    in = new FileInputStream(file);
                    out = new LimitedFileOutputStream(file, limit);
                } finally {
                    file.delete();
                }
                size = IoUtils.copy(stream, out);
            } finally {
                // The writer is closed before uploading, so all copied bytes are in the file when
                // the upload reads it.
                IoUtils.closeIfNotNull(out);
            }
            item = client.uploadLargeFile(uri, name, in, (int) size);
        } finally {
            // The reader is closed whether or not the upload succeeds. Once it is closed, the file
            // system can release the deleted file's space.
            IoUtils.closeIfNotNull(in);
        }
        return new OneDriveAccountEntry(client.account, uri, item);
    }
}
