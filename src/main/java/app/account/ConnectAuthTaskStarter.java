package app.account;

import androidx.annotation.MainThread;

import com.fenlerel.connect.client.auth.AuthenticatorUtilsKt;
import com.fenlerel.connect.client.connect.ConnectManager;

import app.functions.Func2;
import app.tasks.DeferredTask;
import app.tasks.TaskHandle;

import java.util.ArrayList;

/**
 * Static state is shared by all callers, so calls belong on the main thread.
 */
@MainThread
public final class ConnectAuthTaskStarter implements Func2<ConnectManager, Runnable, TaskHandle> {

    public static DeferredTask deferredTask;
    public static final ConnectAuthTaskStarter INSTANCE = new ConnectAuthTaskStarter();
    public static final ArrayList pendingCallbacks = new ArrayList<>();

    @Override
    public final TaskHandle invoke(ConnectManager connect, @MainThread Runnable callback) {
        // A null callback is not queued, but the caller still gets the task.
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        // Start the task only once; later callers share the running one.
        TaskHandle task = deferredTask;
        if (task == null) {
            task = AuthenticatorUtilsKt.startAuthTask(connect, com.facebook.appevents.ml.b_2.e);
            deferredTask = (DeferredTask) task;
        }
        return task;
    }
}
