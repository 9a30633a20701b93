package com.fenlerel.threads;


import com.fenlerel.android.BaseApplication;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Posts the pending tasks to the UI thread.
 */
public final class TaskDispatcher {

	public final ArrayList pending = new ArrayList();
	public int counter;

	// Wakes up the threads waiting on this dispatcher and posts all pending tasks to the UI thread
	public final synchronized void flush() {
		// Incremented and waiters are woken on every flush, even when nothing is pending.
		counter++;
		notifyAll();
		if (pending.isEmpty()) {
			return;
		}
		// The list is copied and cleared under the lock, so tasks added after this point wait for
		// the next flush.
		ArrayList curr = new ArrayList(pending);
		pending.clear();
		Iterator iterator = curr.iterator();
		while (iterator.hasNext()) {
			Runnable next = (Runnable) iterator.next();
			BaseApplication.mainHandler.post(next);
		}
	}
}
