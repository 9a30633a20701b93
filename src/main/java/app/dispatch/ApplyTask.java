/*
 * One object serves four callback roles, and each method casts the two constructor values to the
 * types its role needs. As a guard critical section, it marks a batch of events as sent. As a
 * store function, it tests whether a transport context has any stored events. As a task
 * continuation, it drops a pending request key. As a boolean callback, it hands an upload-limit
 * result to a posted runnable. The roles share no state beyond target and argument, so the caller
 * must pair them with the role it will invoke.
 */
package app.dispatch;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.files.SoldaTraBrowser;
import com.fenlerel.files.uploadlimit.UploadLimitItem;

import accounts.AccountCheck;
import com.google.android.datatransport.Encoding;
import messaging.PendingRequests;
import persistence.SqlEventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import upload.UploadLimitRunnable;

public final class ApplyTask implements SynchronizationGuard.CriticalSection, SqlEventStore.Function, Continuation,
        AccountCheck.BooleanCallback {
    public final Object argument;
    public final Object target;

    /**
     * Parameter order matters: the first value becomes target and the second becomes argument,
     * which every method casts differently.
     */
    public ApplyTask(Object obj, Object obj2) {
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final Object execute() {
        Backend backend = (Backend) this.target;
        Iterable iterable = (Iterable) this.argument;
        // The argument must be the Iterable of events that was just uploaded; success is recorded
        // in the backend's own event store.
        backend.eventStore.recordSuccess(iterable);
        return null;
    }

    @Override
    public final Object apply(Object obj) {
        SqlEventStore store = (SqlEventStore) this.target;
        com.google.android.datatransport.runtime.TransportContext transportContext = (com.google.android.datatransport.runtime.TransportContext) this.argument;
        SQLiteDatabase db = (SQLiteDatabase) obj;
        Encoding encoding = SqlEventStore.ENCODING;
        Long contextId = store.getContextId(db, transportContext);
        // A context with no stored row cannot own events, so the method answers false without
        // running the query.
        if (contextId == null) {
            return Boolean.FALSE;
        }
        // LIMIT 1 stops at the first match, so the cursor holds either one row or none, and the
        // shared cursor helper turns that into the Boolean.
        return (Boolean) SqlEventStore.tryWithCursor(store.getDb().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}), androidx.constraintlayout.core.state.c_2.g);
    }

    @Override
    public final Object then(Task task) {
        PendingRequests pendingRequests = (PendingRequests) this.target;
        String key = (String) this.argument;
        // Locking on the PendingRequests object keeps the removal in step with other code that
        // touches its requests map under the same monitor.
        synchronized (pendingRequests) {
            pendingRequests.requests.remove(key);
        }
        // Returning the same task lets the chain go on with the original result, whether it
        // succeeded or failed.
        return task;
    }

    @Override
    public final void onResult(boolean z) {
        SoldaTraBrowser browser = (SoldaTraBrowser) this.target;
        UploadLimitItem item = (UploadLimitItem) this.argument;
        int requestCode = SoldaTraBrowser.REQUEST_CODE;
        // The result is posted to BaseApplication.mainHandler rather than handled inline; the
        // trailing 1 is passed through unchanged to UploadLimitRunnable.
        BaseApplication.mainHandler.post(new UploadLimitRunnable(browser, z, item, 1));
    }
}
