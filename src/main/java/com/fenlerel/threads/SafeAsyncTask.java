/*
 * Base for AsyncTask subclasses whose background work goes in runInBackground(); doInBackground()
 * wraps that call, renaming the worker thread and setting the assert flag only around it.
 */
package com.fenlerel.threads;

import android.os.AsyncTask;

import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    @WorkerThread
    public abstract Result runInBackground(Params... params);


    @Override
    @WorkerThread
    public final Result doInBackground(Params... params) {
        String oldThreadName = Thread.currentThread().getName();
        Thread.currentThread().setName("SafeAsyncTask " + hashCode());
        try
        {
            Debug.setJUnitAssrtFlag(true);
            try
            {
                return runInBackground(params);
            }
            finally
            {
                Debug.setJUnitAssrtFlag(false);
            }
        }
        catch (Throwable e)
        {
            // Any throwable is reported rather than propagated, so the task yields null.
            Debug.wtf(e);
        }
        finally
        {
            // Restores the old name on every path, since the worker thread may run later tasks.
            Thread.currentThread().setName(oldThreadName);
        }
        return null;
    }

    public int getId() {
        return this.hashCode();
    }

    public boolean isTaskCancelled() {
        return isCancelled();
    }
}
