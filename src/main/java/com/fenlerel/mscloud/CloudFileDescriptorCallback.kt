/*
 * Presents a cloud file as a read-only file-descriptor callback. The constructor opens a single
 * stream for the file, each read seeks that stream to the requested offset and fills the caller's
 * buffer, and release closes it. Writes fail with EBADF, fsync does nothing, and the reported size
 * is the constructor value rather than anything read from the stream.
 */
package com.fenlerel.mscloud

import android.system.ErrnoException
import android.system.OsConstants
import androidx.annotation.RequiresApi
import com.fenlerel.connect.common.files.DataType
import com.fenlerel.connect.common.files.FileId
import com.fenlerel.connect.common.files.io.CloudReadStream
import com.fenlerel.login.FilesApiProvider
import com.fenlerel.util.StreamUtils
import connect.client.FileStreams
import java.io.IOException
import app.io2.LooperFileCallback

@RequiresApi(26)
class CloudFileDescriptorCallback(
    client: MSCloudFileOps,
    fileId: FileId,
    sourceId: String?,
    val size: Long,
) : LooperFileCallback() {

    /**
     * The stream opens as soon as the callback is constructed, so the creator sees any failure,
     * always wrapped as an IOException.
     */
    val stream: CloudReadStream = try {
        (FilesApiProvider.getFilesApi() as FileStreams).getInputStreamNoCache(fileId, DataType.file, sourceId, null)
    } catch (t: Throwable) {
        throw IOException(t)
    }

    /**
     * Any write is rejected, which keeps the descriptor read-only.
     */
    override fun onWrite(offset: Long, size: Int, data: ByteArray): Int {
        throw ErrnoException("onWrite", OsConstants.EBADF)
    }

    override fun onFsync() {
    }

    override fun onGetSize(): Long {
        return size
    }

    override fun onRelease() {
        super.onRelease()
        stream.close()
    }

    /**
     * Here `size` is the requested byte count and shadows the file size property. Each call seeks
     * first because reads may arrive at any offset. Reading at offset 4096 with size 8192 returns
     * the number of bytes filled, a negative result from readFully becomes 0, and an IOException
     * becomes EIO.
     */
    override fun onRead(offset: Long, size: Int, data: ByteArray): Int {
        try {
            stream.seekTo(offset)
            val read = StreamUtils.readFully(stream, size, data)
            return if (read < 0) {
                0
            } else {
                read
            }
        } catch (e: IOException) {
            throw ErrnoException("onRead", OsConstants.EIO)
        }
    }
}
