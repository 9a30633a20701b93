package app.popup;

import android.content.DialogInterface;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.office.ui.SubscriptionKeyDialog;

/**
 * When the dialog closes, the key is applied only for a logged-in user; otherwise activation fails
 * with code -1.
 */
public final class SubscriptionDismissListener implements
        DialogInterface.OnDismissListener {
    public final SubscriptionKeyDialog dialog;
    public final ILogin login;
    public final String key;

    public SubscriptionDismissListener(SubscriptionKeyDialog dialog,
            ILogin login, String key) {
        this.dialog = dialog;
        this.login = login;
        this.key = key;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (login.isLoggedIn()) {
            // The key is sent now; the dialog hears the outcome (completeActivation or
            // reportActivation) once the licence check is done.
            dialog.applyKey(key);
        } else {
            dialog.reportActivation(false, -1);
        }
    }
}
