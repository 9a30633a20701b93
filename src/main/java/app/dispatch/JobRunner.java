/*
 * Immutable holder that groups an executor, a job store, a dispatcher and a sync guard, so that
 * job-running code receives them as one object.
 */
package app.dispatch;

import persistence.JobStore;
import sync.SyncGuard;

import java.util.concurrent.Executor;

public final class JobRunner {
    public final Executor executor;
    public final JobDispatcher dispatcher;
    public final JobStore source;
    public final SyncGuard store;

    public JobRunner(Executor executor, JobStore source, JobDispatcher dispatcher, SyncGuard store) {
        this.executor = executor;
        this.source = source;
        this.dispatcher = dispatcher;
        this.store = store;
    }
}
