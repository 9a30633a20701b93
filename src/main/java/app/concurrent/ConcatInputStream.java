/*
 * Reads several input streams one after another as if they were one stream. A stream counts as
 * finished when it returns -1, and index then moves to the next. The single-byte read and the
 * whole-array read both go through the ranged read, and closing closes every stream.
 */
package app.concurrent;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

import java.io.IOException;
import java.io.InputStream;

import app.util.IoUtils;

public final class ConcatInputStream extends InputStream {
    public final InputStream[] streams;
    public int index;
    public byte[] singleByte;

    public ConcatInputStream(InputStream... inputStreamArr) {
        this.streams = inputStreamArr;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() throws IOException {
        // Every stream is closed even if an earlier one fails; a bare IOException is thrown
        // afterwards if any closeQuietly call returned true.
        boolean z10 = false;
        for (InputStream inputStream : this.streams) {
            z10 |= IoUtils.closeQuietly(inputStream);
        }
        if (z10) {
            throw new IOException();
        }
    }

    @Override // java.io.InputStream
    public final int read() throws IOException {
        if (this.singleByte == null) {
            // The one-byte buffer is created on first use and reused by later single-byte reads.
            this.singleByte = new byte[1];
        }
        if (read(this.singleByte) < 0) {
            return -1;
        }
        // Masking with 255 turns the signed byte into 0 to 255, so byte -1 comes back as 255 and
        // -1 only ever means end of stream.
        return this.singleByte[0] & 255;
    }

    @Override // java.io.InputStream
    public final int read(@NonNull byte[] bArr, int i10, int i11) throws IOException {
        if (i11 == 0) {
            return 0;
        }
        if (this.index >= this.streams.length) {
            return -1;
        }
        int i12 = 0;
        // Reads may cross stream boundaries. For example, asking for 10 bytes when the first
        // stream has 4 left gives those 4, then its -1 moves index on, and the second stream is
        // asked for the remaining 6.
        while (i11 > 0) {
            InputStream[] inputStreamArr = this.streams;
            int i13 = this.index;
            if (i13 >= inputStreamArr.length) {
                break;
            }
            int read = inputStreamArr[i13].read(bArr, i10, i11);
            if (read < 0) {
                this.index++;
            } else {
                i12 += read;
                i10 += read;
                i11 -= read;
            }
        }
        // Returns -1 only when the streams ran out before any byte was read.
        if (i12 > 0) {
            return i12;
        }
        return -1;
    }

    @Override // java.io.InputStream
    public final long skip(long j10) throws IOException {
        // Debug.assertNow runs before InputStream's default skip, which reads and discards bytes
        // through read.
        Debug.assertNow();
        return super.skip(j10);
    }

    @Override // java.io.InputStream
    public final int read(@NonNull byte[] bArr) throws IOException {
        return read(bArr, 0, bArr.length);
    }
}
