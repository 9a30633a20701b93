/*
 * Runs one upload attempt for a transport context, with the attempt number counting retries. It
 * first runs a WaitAction over the event store inside the backend's guard, then checks the active
 * network. If a network is connected it uploads; if not, or if the guard throws, it schedules the
 * next attempt. The completion runnable runs on every path.
 */
package app.dispatch;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public final class ConnectivityUploadTask implements Runnable {
    public final Backend backend;
    public final com.google.android.datatransport.runtime.TransportContext context;
    public final Runnable onDone;
    /**
     * Retry counter carried between runs; each reschedule passes attempt + 1 to the scheduler.
     */
    public final int attempt;

    public ConnectivityUploadTask(Backend backend, com.google.android.datatransport.runtime.TransportContext transportContext, int attempt, Runnable runnable) {
        this.backend = backend;
        this.context = transportContext;
        this.attempt = attempt;
        this.onDone = runnable;
    }

    @Override
    public final void run() {
        Backend backend = this.backend;
        com.google.android.datatransport.runtime.TransportContext transportContext = this.context;
        int attempt = this.attempt;
        Runnable runnable = this.onDone;
        try {
            backend.guard.runCriticalSection(new WaitAction(backend.eventStore));
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) backend.context.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            // A missing NetworkInfo counts as offline, the same as a network that is present but
            // not connected.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                backend.upload(transportContext, attempt);
            } else {
                // Offline: reschedule inside the critical section
                backend.guard.runCriticalSection(new RetryTask(backend, transportContext, attempt));
            }
        } catch (SynchronizationException e) {
            // If either critical section fails to get the guard, the next attempt is scheduled
            // directly, outside the guard. For example, attempt 0 becomes 1.
            backend.scheduler.schedule(transportContext, attempt + 1);
        } finally {
            // The finally block ensures onDone runs after a success, a reschedule or an exception,
            // so the caller is always released.
            runnable.run();
        }
    }
}
