package app.dispatch;

import sync.SynchronizationGuard;

/**
 * Moves a context's next call time without touching its stored events.
 */
public final class ScheduleTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final v2.TransportContext context;
    public final long delay;

    public ScheduleTask(Backend backend, v2.TransportContext transportContext, long delay) {
        this.backend = backend;
        this.context = transportContext;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        v2.TransportContext transportContext = this.context;
        long delay = this.delay;
        // The time is absolute, e.g. time 2000 and delay 300 give 2300.
        backend.eventStore.recordNextCallTime(transportContext, backend.clock.getTime() + delay);
        return null;
    }
}
