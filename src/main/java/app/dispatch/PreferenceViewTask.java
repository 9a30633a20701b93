/*
 * A two-role callback. As a guard critical section it reports whether a transport context still
 * has pending events. As a boolean callback it posts a preference update onto
 * BaseApplication.mainHandler. The second constructor value plays a different part in each role.
 */
package app.dispatch;

import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.PreferencesFragment;

import accounts.AccountCheck;
import app.filebrowser.actions.PreferenceUpdateRunnable;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
public final class PreferenceViewTask implements SynchronizationGuard.CriticalSection, AccountCheck.BooleanCallback {
    public final Object target;
    /**
     * In execute this holds a TransportContext; in onResult it holds the View to update.
     */
    public final Object view;

    public PreferenceViewTask(Object obj, Object obj2) {
        this.target = obj;
        this.view = obj2;
    }

    @Override
    public final Object execute() {
        Backend backend = (Backend) this.target;
        com.google.android.datatransport.runtime.TransportContext transportContext = (com.google.android.datatransport.runtime.TransportContext) this.view;
        // The store's answer is returned as the critical section's result, for the guard to pass
        // to its caller.
        return backend.eventStore.hasPendingEvents(transportContext);
    }

    @Override
    public final void onResult(boolean z) {
        PreferencesFragment.MyDialogPreference myDialogPreference = (PreferencesFragment.MyDialogPreference) this.target;
        View view = (View) this.view;
        // The callback result z travels to PreferenceUpdateRunnable together with the preference
        // and the view, and is applied when the handler runs the runnable.
        BaseApplication.mainHandler.post(new PreferenceUpdateRunnable(myDialogPreference, z, view));
    }
}
