package app.dispatch;

import sync.SynchronizationGuard;

/**
 * Critical section that marks a batch as failed and sets the context's next call time.
 */
public final class PersistAndScheduleTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final Iterable events;
    public final long delay;
    public final v2.TransportContext context;

    public PersistAndScheduleTask(Backend backend, Iterable iterable, v2.TransportContext transportContext, long delay) {
        this.backend = backend;
        this.events = iterable;
        this.context = transportContext;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        Iterable iterable = this.events;
        v2.TransportContext transportContext = this.context;
        long delay = this.delay;
        backend.eventStore.recordFailure(iterable);
        // The next call time is absolute: clock time plus delay, e.g. time 1000 and delay 500 give
        // 1500.
        backend.eventStore.recordNextCallTime(transportContext, backend.clock.getTime() + delay);
        return null;
    }
}
