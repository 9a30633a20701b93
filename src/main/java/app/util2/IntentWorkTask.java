/*
 * Hands one Intent to a work enqueuer for a given service class. run() builds a ComponentName for
 * targetClass against the application context, then, while holding WorkService.LOCK, gets an
 * enqueuer for that component and startId, sets its job id and enqueues the Intent.
 */
package app.util2;

import android.content.ComponentName;
import android.content.Intent;

import com.fenlerel.android.BaseApplication;

import app.core.WorkService;

public final class IntentWorkTask implements Runnable {
    public final Class targetClass;
    public final int startId;
    public final Intent work;

    public IntentWorkTask(Class intentServiceClass, int startId, Intent work) {
        targetClass = intentServiceClass;
        this.startId = startId;
        this.work = work;
    }

    @Override
    public final void run() {
        BaseApplication context = BaseApplication.get();
        ComponentName component = new ComponentName(context, targetClass);
        // The null check comes after the ComponentName is built but before the lock is taken, so a
        // null work fails without touching the enqueuer.
        if (work == null) {
            throw new IllegalArgumentException("work must not be null");
        }
        synchronized (WorkService.LOCK) {
            WorkService.WorkEnqueuer enqueuer = WorkService.getWorkEnqueuer(context, component, true, startId);
            enqueuer.ensureJobId(startId);
            enqueuer.enqueueWork(work);
        }
    }
}
