package com.fenlerel.threads;

import android.os.AsyncTask;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.util.UiUtils;

/**
 * This class Builds upon {@link AsyncTask} but modifies it in different ways:
 * <br>
 * - only one method is declared, which is executed in a worker thread
 * <br>
 * - difference from {@link AsyncTask#doInBackground(Object[])} is that the compute() method may throw exceptions
 * and in case it does the app's error handler for unhandled exceptions is called but the user does not need to
 * manually handle that. The caller behaves as if the compute() method never threw but rather returned null
 * <br>
 * - the return value from the compute() method is the return value from {@link AsyncTask#get()} so the user
 * does not need: override onPostExecute(), declare an extra variable etc.....
 * 
 * @param <T> the result type that can be retrieved from this class
 */
public abstract class ResultTask<T> extends AsyncTask<Void, Void, T> {

	/**
	 * When true, exceptions go to the assertion handler. When false, they are reported as WTF.
	 */
	public final boolean silent;
	
	public abstract T compute();

	/**
	 * By default, all exceptions are reported but not re-thrown.
	 */
	public ResultTask() {
		this.silent = false;
	}

	/**
	 * Exceptions are reported through the assertion handler instead of as WTF.
	 */
	public ResultTask(int ___dummy) {
		this.silent = true;
	}

	/**
	 * Final so that subclasses implement compute(). The thread name and the assert flag apply only
	 * while it runs.
	 */
	@Override
	public final T doInBackground(Void... params) {
		{
			String oldThreadName = Thread.currentThread().getName();
			Thread.currentThread().setName("ResultTask " + hashCode());
			T result;
			try {
				Debug.setJUnitAssrtFlag(true);
				try
				{
					result = compute();
				}
				finally
				{
					Debug.setJUnitAssrtFlag(false);
				}
			} catch (Throwable t) {
				try {
					if (silent) {
						Debug.handleAssrt(null, t, false, true);
					} else {
						Debug.wtf(t);
					}
				} finally {
					// Executor threads are reused, so the name is restored on both the failure and
					// the success path.
					Thread.currentThread().setName(oldThreadName);
				}
				// A failed compute() yields null, so get() and onPostExecute() see null rather
				// than an exception.
				return null;
			}
			Thread.currentThread().setName(oldThreadName);
			return result;
		}
	}

    public final void start()
    {
    	executeOnExecutor(UiUtils.executor);
    }
}
