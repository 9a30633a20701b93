/*
 * Presents several input streams as one, reading each to its end before moving to the next in
 * array order. The index field marks the current stream and only grows, so ended streams are never
 * read again. The single-byte read() reuses a one-byte buffer through the bulk read.
 */
package com.fenlerel.threads;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

public final class ChainedInputStream extends InputStream {

	public final InputStream[] streams;
	public int index;
	public byte[] singleByte;

	public ChainedInputStream(InputStream... streams) {
		this.streams = streams;
	}

	@Override
	public final int read() throws IOException {
		if (singleByte == null) {
			singleByte = new byte[1];
		}

		int readCount = read(singleByte, 0, singleByte.length);
		if (readCount < 0) {
			return -1;
		}
		return singleByte[0] & 0xFF;
	}

	@Override
	public final long skip(long byteCount) throws IOException {
		Debug.wtf();
		return super.skip(byteCount);
	}

	@Override
	public final int read(@NonNull byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	@Override
	public final int read(@NonNull byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}

		if (index >= streams.length) {
			return -1;
		}

		int count = 0;
		// Keeps reading until len bytes are filled or every stream ends; e.g. asking 10 bytes from
		// streams holding 4 and 8 returns 4 from the first, then 6 from the second, giving 10.
		while (len > 0 && index < streams.length) {
			int readCount = streams[index].read(b, off + count, len);
			if (readCount < 0) {
				index++;
			} else {
				count += readCount;
				len -= readCount;
			}
		}
		// Zero bytes here means every remaining stream ended.
		if (count > 0) {
			return count;
		} else {
			return -1;
		}
	}

	@Override
	public final void close() throws IOException {
		boolean failed = false;
		// Closes each stream even after a failure, then throws once if any close reported failure.
		for (InputStream is : streams) {
			failed |= StreamUtils.closeQuietlyAllowingDataLoss(is);
		}
		if (failed) {
			throw new IOException();
		}
	}
}
