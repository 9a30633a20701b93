/*
 * Serves a read-only proxy file descriptor over a cloud file. The constructor opens a network
 * stream for one revision through MSCloudClient.openReadStream. Each read seeks to the requested
 * offset and fills the buffer, writes fail with EBADF, and release closes the stream and quits the
 * looper the callbacks run on. The reported size comes from the caller, not from the stream.
 */
package com.fenlerel.mscloud;

import android.os.Looper;
import android.os.ProxyFileDescriptorCallback;
import android.system.ErrnoException;
import android.system.OsConstants;

import androidx.annotation.RequiresApi;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import app.util.IoUtils;

import java.io.IOException;

@RequiresApi(26)
public final class MSCloudProxyCallback extends ProxyFileDescriptorCallback {

    public final FilesIOUtil.CloudReadStream stream;
    public final long size;

    /**
     * Set by the owner before release. It is quit on release unless it is null or the main looper.
     */
    public Looper looper;

    public MSCloudProxyCallback(MSCloudClient client, FileId fileId, String revision, long size) {
        try {
            this.size = size;
            FilesIOUtil.CloudReadStream inputStreamNoCache = client.openReadStream(fileId, null, revision, null);
            this.stream = inputStreamNoCache;
        } catch (IOException e) {
            // Lets the IOException leave the constructor without a throws clause.
            throw sneakyThrow(e);
        }
    }

    @Override
    public long onGetSize() throws ErrnoException {
        return size;
    }

    @Override
    public int onRead(long offset, int size, byte[] data) throws ErrnoException {
        try {
            stream.seekTo(offset);
            int bytesRead = IoUtils.readFully(stream, data, 0, size);
            // A negative count from readFully is reported as zero bytes read.
            if(bytesRead < 0)
                bytesRead = 0;

            return bytesRead;

        } catch (IOException e) {
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }

    @Override
    public void onFsync() throws ErrnoException {
    }

    @Override
    public int onWrite(long offset, int size, byte[] data) throws ErrnoException{
        throw new ErrnoException("onWrite", OsConstants.EBADF);
    }

    @Override
    public void onRelease() {
        try {
            stream.close();
        } catch (Exception e) {
            // ignored, the descriptor is already released
        }
        boolean check = looper == null;
        if(!Debug.reportIf(check))
        {
            check = looper.equals(Looper.getMainLooper());
            if(!Debug.reportIf(check))
                looper.quitSafely();
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
