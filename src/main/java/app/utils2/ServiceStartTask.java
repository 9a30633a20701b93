package app.utils2;

import android.content.Intent;
import android.os.AsyncTask;

import app.util2.AppUtils;

/**
 * Hands a work intent to a work-queue service (AppUtils.enqueueWork) off the calling thread.
 */
public final class ServiceStartTask extends AsyncTask<Void, Void, Void> {
    public final Class<?> serviceClass;
    public final int jobId;
    public final Intent work;

    public ServiceStartTask(Class<?> serviceClass, int jobId, Intent work) {
        this.serviceClass = serviceClass;
        this.jobId = jobId;
        this.work = work;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppUtils.enqueueWork(serviceClass, jobId, work);
        return null;
    }
}
