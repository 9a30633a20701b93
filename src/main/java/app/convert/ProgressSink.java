/*
 * Forwards writes to a delegate sink and, after each one, passes the running byte total to a
 * listener.
 */
package app.convert;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

public final class ProgressSink extends ForwardingSink {
    public AtomicLong bytesWritten;
    public final ProgressListener listener;

    @Override
    public final void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        // Counted after the delegate write returns; writes of 8192 then 100 bytes report 8192 then
        // 8292.
        bytesWritten.getAndAdd(byteCount);
        listener.onProgress(bytesWritten.get());
    }

    public ProgressSink(Sink delegate, ProgressListener listener) {
        super(delegate);
        this.listener = listener;
        this.bytesWritten = new AtomicLong(0L);
    }

    public interface ProgressListener {
        void onProgress(long bytesWritten);
    }
}
