/*
 * Schedules the next upload attempt for a transport context while holding the backend's guard. It
 * is used when no network is connected.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
public final class RetryTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final com.google.android.datatransport.runtime.TransportContext context;
    public final int attempt;

    public RetryTask(Backend backend, com.google.android.datatransport.runtime.TransportContext transportContext, int attempt) {
        this.backend = backend;
        this.context = transportContext;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        com.google.android.datatransport.runtime.TransportContext transportContext = this.context;
        int attempt = this.attempt;
        // The attempt number is raised by one before scheduling, so attempt 2 asks for attempt 3.
        backend.scheduler.schedule(transportContext, attempt + 1);
        return null;
    }
}
