/*
 * Handles an API-error broadcast by asking the login instance to resync the account, passing on
 * the intent's show_ui_error and should_prefil_account extras. It does nothing while errorDialog
 * is showing or when nobody is logged in.
 */
package app.connect.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.connect.ConnectLog;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;

public final class ApiErrorReceiver extends BroadcastReceiver {

    public static final int DEFAULT_FLAG = 0;

    public AlertDialog errorDialog = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A dialog still on screen means an earlier error is being shown, so this broadcast is
        // dropped.
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }

        ILogin loginInstance = BaseApplication.getLoginInstance();
        if (!loginInstance.isLoggedIn()) {
            return;
        }

        boolean showUIError = intent.getBooleanExtra("show_ui_error", false);
        ConnectLog.log("ApiErrorBroadcastReceiver.onReceive showUiError " + showUIError);
        boolean shouldPrefilAccount = intent.getBooleanExtra("should_prefil_account", true);
        loginInstance.syncAccount(!showUIError, shouldPrefilAccount, new AccountSyncCallback(this, showUIError));

    }
}
