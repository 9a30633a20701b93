/*
 * Serves as a guard critical section that reports dropped events, and as an API error callback. In
 * execute, each entry of the map counts one group of dropped events: the key is the name it is
 * recorded under and the value is how many were dropped. Every group is recorded with the
 * invalid-payload reason.
 */
package app.dispatch;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.LinkOpener;
import com.fenlerel.login.ILogin;

import app.remote.ErrorCallback;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DropEventsTask implements SynchronizationGuard.CriticalSection, ErrorCallback {
    public final Object entries;
    public final Object target;

    public DropEventsTask(Object obj, Object obj2) {
        this.target = obj;
        this.entries = obj2;
    }

    @Override
    public final Object execute() {
        Backend backend = (Backend) this.target;
        Map map = (Map) this.entries;
        // An empty map records nothing. A null or non-Integer value fails at the intValue unboxing
        // partway through the loop.
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            backend.metrics.recordDropped(((Integer) entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
        }
        return null;
    }

    @Override
    public final void onResult(ApiException apiException, boolean z) {
        ILogin.LoginCallback loginCallback = (ILogin.LoginCallback) this.target;
        List<String> names = BaseApplication.registeredNames;
        // The exception and the flag are ignored. The callback must be an h_2 whose b holds a
        // LinkOpener.Request, or the cast throws ClassCastException.
        LinkOpener.open((LinkOpener.Request) ((androidx.constraintlayout.core.state.h_2) loginCallback).b);
    }
}
