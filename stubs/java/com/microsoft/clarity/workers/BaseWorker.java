// Stand-in for Microsoft Clarity's BaseWorker (com.microsoft.clarity), which no registry serves.
// Written from its callers (the app's copies of the SDK's lambdas in com.microsoft.clarity.n): a
// Worker whose subclass does its job in a(); after three failed runs the work fails, an exception
// is handed to a(Exception) and the work is retried.
package com.microsoft.clarity.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public abstract class BaseWorker extends Worker {

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /** The job of the worker. */
    public abstract ListenableWorker.Result a();

    /** Told about an exception of the job; the work is retried. */
    public abstract void a(Exception exception);

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        if (getRunAttemptCount() + 1 > 3) {
            return ListenableWorker.Result.failure();
        }
        try {
            return a();
        } catch (Exception e) {
            a(e);
            return ListenableWorker.Result.retry();
        }
    }
}
