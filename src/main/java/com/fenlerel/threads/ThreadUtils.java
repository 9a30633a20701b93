package com.fenlerel.threads;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.config.CallbackAdapter;

import com.fenlerel.libfilemng.UriOps;

import java.util.concurrent.ConcurrentHashMap;

import app.concurrent.VoidTask;

public final class ThreadUtils {

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * If the runnable is run in the main thread, we directly execute its run() method.</br>
	 * Otherwise it's posted to BaseApplication.mainHandler, to execute asynchronously.
	 */
	public static void runOnUiThread(Runnable runnable) {
		if (isMainThread()) {
			runnable.run();
		} else {
			BaseApplication.mainHandler.post(runnable);
		}
	}

	/**
	 * An interrupt ends the sleep early without being rethrown.
	 */
	public static void sleep(long timeout) {
		try {
			Thread.sleep(timeout);
			return;
		} catch (InterruptedException e) {
			// nothing here
		}
	}

	/**
	 *
	 * See {@link Object#wait()}
	 */
	public static void waitOn(Object lock) {
		try {
			lock.wait();
			return;
		} catch (InterruptedException e) {
			// nothing here
		}
	}


	/**
	 * Opens a given file for reading in a background thread with a given timeout.</br>
	 *
	 * If there's a timeout, then the returned result has timedOut set and no descriptor.
	 */
	@NonNull
	public static <T> FileDescriptorResult<T> openWithTimeout(@Nullable String timeWhat, long timeoutMillis,
															  @NonNull CallbackAdapter adapter) {
		VoidTask langCheckTask;
		// A one-element array lets the anonymous task hand its result back to this thread.
		FileDescriptorResult[] results = new FileDescriptorResult[1];
		ConditionVariable ready = new ConditionVariable();
				
		langCheckTask = new VoidTask() {
			
			@Override
			public final void doInBackground() {
				FileDescriptorResult[] holder = results;
				try {
					ConcurrentHashMap<String, Uri> resolvedUriCache = UriOps.uriCache;
					// adapter.target must hold a Uri. Any other type throws ClassCastException,
					// which is caught and returned as the error.
					holder[0] = new FileDescriptorResult(BaseApplication.get()
							.getContentResolver().openFileDescriptor((Uri) adapter.target,
									"r"), (Throwable) null, false);
				} catch (Throwable e) {
					holder[0] = new FileDescriptorResult((ParcelFileDescriptor) null, e, false);
				}
				// Opened only after holder[0] is set, on success and failure alike, so the waiter
				// always reads a filled slot.
				ready.open();
			}
		};
		langCheckTask.start();
		long start = System.currentTimeMillis();
		// On timeout this returns without waiting any further. The task is not cancelled.
		if (!ready.block(timeoutMillis)) {
			return new FileDescriptorResult((ParcelFileDescriptor) null, (Throwable) null, true);
		} else {
			long end = System.currentTimeMillis();
			// Elapsed time is reported only when the open finished within the timeout.
			BaseApplication.get().onReport(end - start, timeWhat);
			return results[0];
		}
	}
}
