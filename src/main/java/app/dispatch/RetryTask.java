package app.dispatch;

import sync.SynchronizationGuard;

/**
 * Critical section that schedules the next attempt for a context.
 */
public final class RetryTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final v2.TransportContext context;
    public final int attempt;

    public RetryTask(Backend backend, v2.TransportContext transportContext, int attempt) {
        this.backend = backend;
        this.context = transportContext;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        v2.TransportContext transportContext = this.context;
        int attempt = this.attempt;
        // The attempt is bumped here, so callers pass the current attempt, not the next.
        backend.scheduler.schedule(transportContext, attempt + 1);
        return null;
    }
}
