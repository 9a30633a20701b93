/*
 * Immutable outcome of opening a descriptor: the descriptor, the caught error, or the timedOut
 * flag.
 */
package com.fenlerel.threads;

import android.os.ParcelFileDescriptor;

public final class FileDescriptorResult<T> {
	public final ParcelFileDescriptor descriptor;
	public final Throwable error;
	public final boolean timedOut;

	public FileDescriptorResult(ParcelFileDescriptor descriptor, Throwable error, boolean timedOut) {
		this.descriptor = descriptor;
		this.error = error;
		this.timedOut = timedOut;
	}
}
