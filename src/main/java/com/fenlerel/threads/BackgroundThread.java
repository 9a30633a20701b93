package com.fenlerel.threads;

import android.os.Process;

import com.fenlerel.android.ui.Debug;

/**
 * Alternative to AsyncTask.</br>
 * It will always run on a separate thread and it will never have a backlog.</br>
 * Running the thread pool is completely bypassed and instead a new thread is started.</br>
 *
 * BackgroundThread catches all exceptions and reports them.</br>
 * The user is expected to do all UI stuff manually by submitting Runnables to App.HANDLER.</br>
 *
 * Don't forget that a Looper is not created for this thread, so App.HANDLER should be used if needed.
 */
public class BackgroundThread extends Thread {
	/**
	 * Each instance is a new thread, so there is never a queue or a shared pool.
	 */
	public BackgroundThread() {
	}

	public BackgroundThread(Runnable task) {
		super(task);
	}

	@Override
	public final void run() {
		// The lowered priority affects only this thread, which ends with the task.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		Thread.currentThread().setName("BgThread " + hashCode());
		try {
			Debug.setJUnitAssrtFlag(true);
			try
			{
				runTask();
			}
			finally
			{
				Debug.setJUnitAssrtFlag(false);
			}
		} catch (Throwable e) {
			// Everything runTask throws, including Errors, goes to the assertion handler, and then
			// the thread ends.
			Debug.handleAssrt(null, e, false, true);
		}
	}

	/**
	 * Equivalent of AsyncTask.doInBackground()
	 */
	public void runTask() {
		super.run();
	}
}
