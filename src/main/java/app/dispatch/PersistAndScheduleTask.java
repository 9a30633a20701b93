/*
 * Records an upload failure and sets when the next call may happen, inside one guard critical
 * section. The failure mark and the new next-call time are written in that order while the guard
 * is held, so other holders of the guard see both changes or neither.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
public final class PersistAndScheduleTask implements SynchronizationGuard.CriticalSection {
    public final Backend backend;
    public final Iterable events;
    public final long delay;
    public final com.google.android.datatransport.runtime.TransportContext context;

    public PersistAndScheduleTask(Backend backend, Iterable iterable, com.google.android.datatransport.runtime.TransportContext transportContext, long delay) {
        this.backend = backend;
        this.events = iterable;
        this.context = transportContext;
        this.delay = delay;
    }

    @Override
    public final Object execute() {
        Backend backend = this.backend;
        Iterable iterable = this.events;
        com.google.android.datatransport.runtime.TransportContext transportContext = this.context;
        long delay = this.delay;
        backend.eventStore.recordFailure(iterable);
        // The next call time is the clock's current value plus delay, in the clock's units. For
        // example, a time of 1000 and a delay of 30000 store 31000.
        backend.eventStore.recordNextCallTime(transportContext, backend.clock.getTime() + delay);
        return null;
    }
}
