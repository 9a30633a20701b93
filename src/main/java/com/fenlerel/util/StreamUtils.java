/*
 * Helpers that close streams, cursors and descriptors, either passing on errors or ignoring them,
 * and that compare, copy and fully read streams. copyStream reads through a per-thread buffer from
 * bufferHolder, and equals reads both streams through readFully in matching 8192-byte chunks. None
 * of these helpers closes the streams it reads or writes. The slow-paste debug flag shrinks the
 * buffer and adds a 15 ms sleep after each chunk copied.
 */
package com.fenlerel.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.system.ErrnoException;
import android.system.Os;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.threads.ThreadUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

public class StreamUtils {

    /**
     * Shared by every copy on a thread; the weak reference lets the buffer be collected between
     * copies, and copyStream then recreates it.
     */
    public static final ByteBufferLocal bufferHolder = new ByteBufferLocal();

    static {
        // per-thread char buffer, created but never kept
        new ThreadLocal<WeakReference<char[]>>() {
            @Override
            public final WeakReference<char[]> initialValue() {
                return new WeakReference<>(new char[DebugFlags.SLOW_PASTE.on ? 256 : 4096]);
            }
        };
    }

    /**
     * Null is ignored, but an exception thrown by close reaches the caller.
     */
    public static void closeStream(@Nullable Closeable stream) throws IOException {
        if (stream != null)
            stream.close();
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor == null)
            return;

        cursor.close();
    }

    public static void closeDescriptorQuietly(ParcelFileDescriptor pfd) {
        if (pfd == null)
            return;

        try {
            pfd.close();
        } catch (Throwable t) {
            //quiet
        }
    }

    @SuppressWarnings("unused")
    public static boolean closeQuietlyAllowingDataLoss(final AutoCloseable closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            closeable.close();

        } catch (final Throwable e) {
            //quietly
            return false;
        }
        return true;
    }

    /**
     * The array itself must be non-null; a null element throws inside the try, where it is
     * ignored, and the remaining descriptors are still closed.
     */
    public static void closeAllDescriptors(ParcelFileDescriptor[] pfdArr) {
        for (ParcelFileDescriptor pfd : pfdArr) {
            try {
                pfd.close();
            } catch (Throwable t) {
                //quiet
            }
        }
    }

    @SuppressLint("NewApi")
    public static void closeWithError(ParcelFileDescriptor pfd, Throwable e) {
        String msg = "error";
        if (e.getMessage() != null) {
            msg = e.getMessage();
        }
        try {
            pfd.closeWithError(msg);
        } catch (IOException e1) {
            Debug.wtf(e1);
        }
    }

    /**
     * The same reference, including two nulls, counts as equal without reading anything. Otherwise
     * both streams are read to the end of their common content, and the caller closes them.
     */
    public static boolean equals(@Nullable InputStream stream1, @Nullable InputStream stream2) throws IOException {
        if (stream1 == stream2)
            return true;

        if (stream1 == null)
            return false;

        if (stream2 == null)
            return false;

        //at this point it's guaranteed to have both stream non-null

        int chunk = 8192;
        byte b1[] = new byte[chunk];
        byte b2[] = new byte[chunk];

        boolean equals = true;

        int r1, r2;
        r1 = readFully(stream1, chunk, b1);
        r2 = readFully(stream2, chunk, b2);

        while (r1 == r2 && r1 >= 0) {
            // Comparing the whole arrays is exact: after a short read, the bytes past it still
            // hold the previous chunk, which was already equal, or zeros, and these are the same
            // in both arrays.
            if (!Arrays.equals(b1, b2)) {
                equals = false;
                break;
            }

            r1 = readFully(stream1, chunk, b1);
            r2 = readFully(stream2, chunk, b2);
        }

        // Streams of different lengths end with different counts; equal streams both end at -1.
        if (r1 != r2) {
            equals = false;
        }

        return equals;
    }

    /**
     * NOTE: !Does not close streams!
     *
     * @param in  - source
     * @param out - destination
     * @return number of bytes copied
     * @throws IOException if one encounters IOException.
     */
    public static long copyStream(@NonNull InputStream in, @NonNull OutputStream out, boolean fsync) throws IOException {
        // The weak reference may have been cleared, so remove() drops it and the next get() runs
        // initialValue again for a fresh buffer.
        @SuppressWarnings("ConstantConditions") byte buffer[] = bufferHolder.get().get();
        if (buffer == null) {
            bufferHolder.remove();
            buffer = bufferHolder.get().get();
        }
        long totalSize = 0;

        int localSize = in.read(buffer);

        // Reads that return 0 write nothing; the loop ends only at -1.
        while (localSize >= 0) {
            if (localSize > 0) {
                out.write(buffer, 0, localSize);
                totalSize += localSize;
            }

            if (DebugFlags.SLOW_PASTE.on)
                ThreadUtils.sleep(15);

            localSize = in.read(buffer);
        }

        // The fsync forces the written data to the device and only applies to a FileOutputStream;
        // an ErrnoException is wrapped as an IOException.
        if (fsync) {
            if (Debug.assrt(out instanceof FileOutputStream)) {
                FileDescriptor fd = ((FileOutputStream) out).getFD();
                try {
                    Os.fsync(fd);
                } catch (ErrnoException e) {
                    throw new IOException(e);
                }
            }
        }

        return totalSize;
    }

    /**
     * Keeps reading until size bytes are in result or the stream ends. It returns the count read,
     * or -1 when the stream is already at its end.
     */
    public static int readFully(@NonNull InputStream in, final int size, @NonNull byte[] result) throws IOException {
        int starting = 0;
        int remainingSize = size;
        int localSize = in.read(result, starting, remainingSize);

        if (localSize < 0) {
            return localSize;
        }

        // With size 8192 and reads of 5000 then 3192, the loop runs once and the total becomes
        // 8192. If the stream ends after 5000, the -1 ends the loop and 5000 is returned. A read
        // of 0 just repeats.
        while (remainingSize > localSize && localSize >= 0) {
            starting += localSize;
            remainingSize -= localSize;
            localSize = in.read(result, starting, remainingSize);
        }

        if (localSize > 0) {
            starting += localSize;
        }

        return starting;
    }
}
