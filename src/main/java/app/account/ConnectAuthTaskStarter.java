package app.account;

import androidx.annotation.MainThread;

import com.fenlerel.connect.client.auth.AuthenticatorUtilsKt;
import com.fenlerel.connect.client.connect.ConnectManager;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.Job;

/**
 * Static state is shared by all callers, so calls belong on the main thread.
 */
@MainThread
public final class ConnectAuthTaskStarter implements Function2<ConnectManager, Runnable, Job> {

    public static Job deferredTask;
    public static final ConnectAuthTaskStarter INSTANCE = new ConnectAuthTaskStarter();
    public static final ArrayList pendingCallbacks = new ArrayList<>();

    @Override
    public final Job invoke(ConnectManager connect, @MainThread Runnable callback) {
        // A null callback is not queued, but the caller still gets the task.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        // Start the task only once; later callers share the running one.
        Job task = deferredTask;
        if (task == null) {
            // The sign-in from the system account; when it is over, the queued callbacks run
            // (posted, in order) and the next caller starts a new task.
            task = AuthenticatorUtilsKt.launchAutoSignIn(connect, () -> {
                deferredTask = null;
                AuthenticatorUtilsKt.flushPendingCallbacks(pendingCallbacks);
            });
            deferredTask = task;
        }
        return task;
    }
}
