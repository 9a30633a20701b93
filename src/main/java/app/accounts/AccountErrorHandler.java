/*
 * Gives the cloud account classes one shared error handler, and shows an account error in a dialog
 * that finishes the calling activity once it is dismissed.
 */
package app.accounts;

import android.app.Activity;

import com.fenlerel.office.jalbeVex.accounts.BoxAccount;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;
import com.fenlerel.office.jalbeVex.accounts.MsalGraphAccount;
import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;

import crashreport.ErrorDialogs;

public final class AccountErrorHandler implements GoogleAccount2.ErrorHandler, OneDriveAccount.ErrorHandler, BoxAccount.ErrorHandler, MsalGraphAccount.ErrorHandler {
    /**
     * Single shared instance that is handed to the account classes as their error handler.
     */
    public static final AccountErrorHandler instance = new AccountErrorHandler();

    /**
     * With a null activity nothing is shown.
     */
    public static void showError(Throwable th, Activity activity) {
        if (activity != null) {
            ErrorDialogs.showErrorDialog(activity, th, new FinishActivityOnDismiss(activity));
        }
    }
}
