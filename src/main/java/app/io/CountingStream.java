package app.io;

import androidx.annotation.NonNull;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * An input stream that counts the bytes read through it (offset): the chunked uploads read the
 * position reached after each chunk from it.
 */
public final class CountingStream extends FilterInputStream {
    @NonNull
    public final AtomicLong offset = new AtomicLong();

    public CountingStream(@NonNull InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0)
            offset.incrementAndGet();
        return b;
    }

    @Override
    public int read(@NonNull byte[] buf, int off, int len) throws IOException {
        int n = super.read(buf, off, len);
        if (n > 0)
            offset.addAndGet(n);
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        if (skipped > 0)
            offset.addAndGet(skipped);
        return skipped;
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
