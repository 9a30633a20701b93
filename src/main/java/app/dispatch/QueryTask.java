package app.dispatch;

import sync.SynchronizationGuard;

/**
 * Critical section that returns the event batch stored for one transport context.
 */
public final class QueryTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final v2.TransportContext context;

    public QueryTask(Backend backend, v2.TransportContext transportContext) {
        this.backend = backend;
        this.context = transportContext;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        v2.TransportContext transportContext = this.context;
        return backend.eventStore.loadBatch(transportContext);
    }
}
