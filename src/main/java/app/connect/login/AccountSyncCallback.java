package app.connect.login;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import account.ui.BaseConnectDialog;
import app.cloud.api.AppHost;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;
import com.fenlerel.soldatra.R;

/**
 * Runs when the account sync that an API error started is over. When the sync ended the session
 * (the server rejected the token) and the broadcast asked for a visible error, the user is told
 * and offered to sign in again; the dialog is kept on the receiver, which drops further API-error
 * broadcasts while it is up.
 */
public final class AccountSyncCallback implements Runnable {

    public final ApiErrorReceiver receiver;
    public final boolean showUIError;

    public AccountSyncCallback(ApiErrorReceiver receiver, boolean showUIError) {
        this.receiver = receiver;
        this.showUIError = showUIError;
    }

    @Override
    public final void run() {
        final ILogin login = BaseApplication.getLoginInstance();
        if (!showUIError || login.isLoggedIn() || !(login instanceof AppHost)) {
            return;
        }
        Activity activity = ((AppHost) login).connectManager.getLoginActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        receiver.errorDialog = (AlertDialog) BaseConnectDialog.buildAlert(activity, 0, activity.getString(R.string.login_failed),
                R.string.signin_title, () -> login.showLogin(true, true, false), activity.getString(R.string.cancel));
    }
}
