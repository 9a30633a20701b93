/*
 * Moves a transport context's next allowed call time to now plus a delay, inside the backend's
 * guard. Unlike the failure path, it records no events.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
public final class ScheduleTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final com.google.android.datatransport.runtime.TransportContext context;
    public final long delay;

    public ScheduleTask(Backend backend, com.google.android.datatransport.runtime.TransportContext transportContext, long delay) {
        this.backend = backend;
        this.context = transportContext;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        com.google.android.datatransport.runtime.TransportContext transportContext = this.context;
        long delay = this.delay;
        // The clock is read inside the critical section. For example, a time of 5000 and a delay
        // of 60000 store 65000.
        backend.eventStore.recordNextCallTime(transportContext, backend.clock.getTime() + delay);
        return null;
    }
}
