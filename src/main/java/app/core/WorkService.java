package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.HashMap;

/**
 * Work-queue service: intents enqueued for it (under its job id) are handled one after the other
 * in onHandleWork, on a background thread, as a job from Android O on. Built on JobIntentService;
 * the enqueuer of a service is kept per component, its job id fixed by the first enqueue.
 */
public abstract class WorkService extends JobIntentService {

    /** Held while an enqueuer is looked up and used. */
    public static final Object LOCK = new Object();

    public static final HashMap<ComponentName, WorkEnqueuer> enqueuers = new HashMap<>();

    /**
     * Enqueues work for one service component.
     */
    public static final class WorkEnqueuer {
        public final Context context;
        public final ComponentName component;
        public boolean hasJobId;
        public int jobId;

        public WorkEnqueuer(Context context, ComponentName component) {
            this.context = context;
            this.component = component;
        }

        /** The first id sticks; a different one later is a mistake of the caller. */
        public void ensureJobId(int id) {
            if (!hasJobId) {
                hasJobId = true;
                jobId = id;
            } else if (jobId != id) {
                throw new IllegalArgumentException("Given job ID " + id + " is different than previous " + jobId);
            }
        }

        public void enqueueWork(@NonNull Intent work) {
            JobIntentService.enqueueWork(context, component, jobId, work);
        }
    }

    public static WorkEnqueuer getWorkEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        synchronized (LOCK) {
            WorkEnqueuer enqueuer = enqueuers.get(component);
            if (enqueuer == null) {
                enqueuer = new WorkEnqueuer(context.getApplicationContext() != null
                        ? context.getApplicationContext() : context, component);
                if (hasJobId) {
                    enqueuer.ensureJobId(jobId);
                }
                enqueuers.put(component, enqueuer);
            }
            return enqueuer;
        }
    }

    @Override
    protected abstract void onHandleWork(@NonNull Intent intent);
}
