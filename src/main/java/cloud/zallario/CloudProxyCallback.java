/*
 * Gives read-only, random-access reads of one cloud file revision through a proxy file callback.
 * The constructor opens a single cloud read stream and fixes the reported size. Each read seeks
 * that shared stream to the requested offset and fills the caller's buffer. Writes always fail
 * with EBADF, and fsync does nothing. The stream must be opened before any read, and onRelease
 * closes it, so no read may follow release.
 */
package cloud.zallario;

import android.system.ErrnoException;
import android.system.OsConstants;

import androidx.annotation.RequiresApi;

import com.fenlerel.connect.common.files.DataType;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.io.FilesIOUtil;
import com.fenlerel.login.LoginFactory;

import app.util.IoUtils;
import kotlin.jvm.internal.Intrinsics;

import filesource.ProxyFileCallback;

import files.api.FilesApi;

import java.io.IOException;

@RequiresApi(26)
public final class CloudProxyCallback extends ProxyFileCallback {
    /**
     * Reported size as given to the constructor; onGetSize returns it without asking the stream.
     */
    public final long size;
    public final FilesIOUtil.CloudReadStream stream;

    public CloudProxyCallback(MSCloudFileProvider client, FileId fileId, String revision, long size) {
        super();
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        try {
            this.size = size;
            FilesApi filesApi = LoginFactory.getUserInfo();
            FilesIOUtil.CloudReadStream stream;
            try {
                // Any Throwable from opening the stream is wrapped in an IOException. The outer
                // catch rethrows it through sneakyThrow, so the constructor can fail with a
                // checked exception that it does not declare.
                stream = filesApi.openCloudReadStream(fileId, DataType.file, revision, null);
            } catch (Throwable e) {
                throw new IOException(e);
            }
            Intrinsics.checkNotNullExpressionValue(stream, "client.getInputStreamNoC\u2026Id, null, revision, null)");
            this.stream = stream;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final void onRelease() {
        super.onRelease();
        // Closing quietly means release never fails, even if the stream is already broken.
        IoUtils.closeQuietly(this.stream);
    }

    @Override
    public final long onGetSize() throws ErrnoException {
        return this.size;
    }

    @Override
    public final int onWrite(long offset, int size, byte[] data) throws ErrnoException {
        Intrinsics.checkNotNullParameter(data, "data");
        // Every write is refused with EBADF, so whoever holds the descriptor sees the file as
        // read-only.
        throw new ErrnoException("onWrite", OsConstants.EBADF);
    }

    @Override
    public final void onFsync() throws ErrnoException {
    }

    @Override
    public final int onRead(long offset, int size, byte[] data) throws ErrnoException {
        int read;
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            // The seek happens on every call because one stream serves all reads, and the callers'
            // offsets need not follow each other.
            this.stream.seekTo(offset);
            read = IoUtils.readFully(this.stream, data, size);
            // A negative count from readFully is reported as 0 bytes read instead of being passed
            // back as a negative value.
            if (read < 0) {
                return 0;
            }
            return read;
        } catch (IOException e) {
            // Any IOException from the seek or the read reaches the caller as EIO.
            throw new ErrnoException("onRead", OsConstants.EIO);
        }
    }

    // rethrows checked exceptions from the constructor without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure turns the cast into a no-op at runtime, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets the call site write throw.
        throw (T) thrown;
    }
}
