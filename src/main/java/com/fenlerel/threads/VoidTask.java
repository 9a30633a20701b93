package com.fenlerel.threads;

import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.util.UiUtils;

/**
 * Runs target in a background thread and then callback on the main thread. Nothing thrown by
 * either is rethrown.
 */
public class VoidTask extends AsyncTask<Void, Void, Void> {
	@Nullable
	public final Throwable dbgOrigin = null;
	@Nullable
	private final Runnable target;
	@Nullable
	private final Runnable callback;

	public VoidTask() {
		this(null, null);
	}

	public VoidTask(@Nullable Runnable target) {
		this(target, null);
	}

	/**
	 * @param callback is called from onPostExecute() in the main thread, so you can do UI stuff
	 * @param target is the performed task, run in a background thread
	 */
	public VoidTask(@Nullable Runnable target, @Nullable Runnable callback) {
		this.target = target;
		this.callback = callback;
	}

	/**
	 * All exceptions are ignored and reported as WTF
	 */
	public void doInBackground() {
		if (target != null) {
			target.run();
		}
	}
	
	public void doInBackgroundThrowing() throws Throwable
	{
	}

	public void onPostExecute() {
		if (callback != null) {
			callback.run();
		}
	}

	public void start() {
		this.executeOnExecutor(UiUtils.executor);
	}

	/**
	 * Final so that subclasses override doInBackground() or doInBackgroundThrowing(). Both run in that
	 * order, and the assert flag is set only around them.
	 */
	@Override
	public final Void doInBackground(Void... voids) {
		{
			String oldThreadName = Thread.currentThread().getName();
			Thread.currentThread().setName("VoidTask " + hashCode());
			try {
				Debug.setJUnitAssrtFlag(true);
				try {
					doInBackground();
					doInBackgroundThrowing();
				} finally {
					Debug.setJUnitAssrtFlag(false);
				}
			} catch (Throwable e) {
				try {
					// FIS_AUTH_ERROR is not reported
					if (e.toString().contains("FIS_AUTH_ERROR")) {
						// nothing here
					} else {
						Debug.wtf(e);
					}
				} finally {
					// The worker comes from a pool, so its original name is restored even when the
					// task threw.
					Thread.currentThread().setName(oldThreadName);
				}
			}
			Thread.currentThread().setName(oldThreadName);
		}
		return null;
	}

	/**
	 * Anything the callback throws is reported instead of reaching the main looper.
	 */
	@Override
	public final void onPostExecute(Void result) {
		try {
			onPostExecute();
		} catch (Throwable e) {
			Debug.wtf(e);
		}
	}
}
