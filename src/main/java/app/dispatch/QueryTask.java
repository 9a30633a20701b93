/*
 * Loads the batch of stored events for one transport context while holding the backend's guard,
 * and returns it as the critical section's result.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
public final class QueryTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final com.google.android.datatransport.runtime.TransportContext context;

    public QueryTask(Backend backend, com.google.android.datatransport.runtime.TransportContext transportContext) {
        this.backend = backend;
        this.context = transportContext;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        com.google.android.datatransport.runtime.TransportContext transportContext = this.context;
        // The store decides how many events make up the batch; this class only passes the batch
        // through.
        return backend.eventStore.loadBatch(transportContext);
    }
}
