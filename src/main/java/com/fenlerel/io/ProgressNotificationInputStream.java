/*
 * Wraps an InputStream and counts the bytes that reads and skips pass through. It reports the
 * running count to a listener after each 8192 bytes, and also at end of stream, on short skips and
 * on reset. Each report first asks the listener whether the transfer was cancelled, and throws
 * StreamCanceled instead if so. mark and reset save and restore the count together with the
 * source's own mark.
 */
package com.fenlerel.io;

import java.io.IOException;
import java.io.InputStream;

public final class ProgressNotificationInputStream extends InputStream {

  public static interface ProgressListener {
    public boolean isTransferCancelled();

    public void onProgress(long progress);
  }

  public static class StreamCanceled extends IOException {
    private static final long serialVersionUID = 1L;
  }

  public final InputStream source;

  public long position;
  public long markPosition;

  public long lastReport;
  public ProgressListener listener;

  public ProgressNotificationInputStream(InputStream source, ProgressListener listener) {
    if (source == null)
      throw new NullPointerException();
    this.source = source;
    this.listener = listener;
    position = 0;
    // Starting one interval plus two below zero makes the first byte read report at once: 1 -
    // (-8194) = 8195 ≥ 8192.
    lastReport = -8*1024-2;
  }

  @Override
  public int available() throws IOException {
    return source.available();
  }

  /**
   * This needs a non-null listener, and close clears it, so no read that reports may follow close.
   */
  public void notifyListener() throws StreamCanceled {
    if (listener.isTransferCancelled())
      throw new StreamCanceled();
    listener.onProgress(position);
    lastReport = position;
  }

  @Override
  public void close() throws IOException {
    listener = null;
    source.close();
  }

  @Override
  public void mark(int readlimit) {
    source.mark(readlimit);

    markPosition = position;
  }

  @Override
  public boolean markSupported() {
    return source.markSupported();
  }

  @Override
  public int read() throws IOException {
    int val = source.read();
    if (val >= 0) {
      // Position grows before the comparison, so the byte just read counts toward the interval.
      if (++position - lastReport >= 8*1024)
        notifyListener();
    } else
      notifyListener();
    return val;
  }

  @Override
  public synchronized void reset() throws IOException {
    source.reset();

    // Rewinding the count and reporting it at once lets the listener see progress move back to the
    // mark.
    position = markPosition;
    notifyListener();
  }

  @Override
  public long skip(long byteCount) throws IOException {
    try {
      long val = source.skip(byteCount);
      position += val;
      // A skip shorter than requested is treated like end of stream and reported straight away.
      if (val < byteCount || position - lastReport >= 8*1024)
        notifyListener();
      return val;
    } catch (IOException e) {
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    int val = source.read(buffer, byteOffset, byteCount);
    // A result of zero or -1 leaves the count unchanged but still triggers a report and
    // cancellation check.
    if (val > 0) {
      if (( position+= val ) - lastReport >= 8*1024)
        notifyListener();
    } else
      notifyListener();
    return val;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    int val = source.read(buffer);
    if (val > 0) {
      if (( position+= val ) - lastReport >= 8*1024)
        notifyListener();
    } else
      notifyListener();
    return val;
  }

}
