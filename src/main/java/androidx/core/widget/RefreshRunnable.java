/*
 * Runs one of several small deferred actions, chosen by kind and applied to target: hiding a
 * progress bar, completing a callback, draining an activity's queue of pending runnables,
 * resending an SMS validation code, or refreshing a visible fragment's directory view. run() casts
 * target to its case's type, so a mismatched pair throws ClassCastException when run.
 */
package androidx.core.widget;

import android.app.Activity;


import com.facebook.internal.FetchedAppGateKeepersManager;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;

import crashreport.ErrorDialogs;

import java.util.ArrayList;

import app.config.CallbackAdapter;

import account.ui.SmsVerificationDialog;

import app.connect.ConnectLog;
import app.connect.NetworkActions;

/**
 * Posted action; {@code kind} selects which piece of work runs on {@code target}.
 */
public final class RefreshRunnable implements Runnable {
    /**
     * Values 0 to 3 select a case. Anything else (4) runs the default branch, which refreshes a
     * BasicBrivaRia's directory view (the empty-view kind of another build, which nothing here
     * constructs, is gone).
     */
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((ContentLoadingProgressBar) target).hide();
                return;
            case 1:
                ((FetchedAppGateKeepersManager.Callback) target).onCompleted();
                return;
            case 2:
                {
                    BaseSecureActivity activity = (BaseSecureActivity) target;
                    // The scheduled flag is cleared before the queued runnables run.
                    activity.deferredScheduled = false;
                    for (Runnable runnable : (ArrayList<Runnable>) activity.pendingRunnables) {
                        runnable.run();
                    }
                    // clear() runs only after every queued runnable finishes; if one throws, the
                    // loop stops and all queued entries, the ones already run included, stay in
                    // the list.
                    activity.pendingRunnables.clear();
                    return;
                }
            case 3:
                {
                    SmsVerificationDialog dialog = (SmsVerificationDialog) target;
                    int initialValue = SmsVerificationDialog.INITIAL_VALUE;
                    Activity activity = dialog.getConnectActivity();
                    // Without network an error dialog replaces the resend; with network the resend
                    // runs unless one is already sending.
                    if (!NetworkActions.isNetworkAvailable()) {
                        com.fenlerel.android.BaseApplication.get().setupComponents();
                        ErrorDialogs.showNetworkError(activity, null);
                    } else {
                        try {
                            if (!dialog.sending) {
                                dialog.connectClient.resendValidation(dialog.phoneNumber, new CallbackAdapter(dialog, 1), dialog.getVerificationType());
                            }
                        } catch (Throwable e1) {
                            // Resend failures are logged, not rethrown.
                            ConnectLog.log("error executing network action", e1);
                        }
                    }
                    return;
                }
            default:
                {
                    BasicBrivaRia fragment = (BasicBrivaRia) target;
                    // isVisible, not isResumed, gates this refresh, so a hidden fragment keeps its
                    // old view.
                    if (fragment.isVisible()) {
                        fragment.updateDirView();
                    }
                    return;
                }
        }
    }

    /**
     * The kind value is not validated, so unlisted values refresh the fragment.
     */
    public RefreshRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
