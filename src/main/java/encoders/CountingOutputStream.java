/*
 * Output stream that discards its data and only totals the written bytes in byteCount.
 */
package encoders;

import androidx.annotation.NonNull;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
    public long byteCount = 0;

    @Override
    public void write(int unused) {
        ++byteCount;
    }

    @Override
    public void write(byte[] arrayOfBytes) {
        byteCount += arrayOfBytes.length;
    }

    @Override
    public void write(@NonNull byte[] unused, int offset, int length) {
        // The negative-sum test catches int overflow: offset 1 plus length Integer.MAX_VALUE wraps
        // below zero and throws.
        if (offset < 0 || offset > unused.length || length < 0 ||
            (offset + length) > unused.length || (offset + length) < 0) {
            throw new IndexOutOfBoundsException();
        }
        byteCount += length;
    }
}
