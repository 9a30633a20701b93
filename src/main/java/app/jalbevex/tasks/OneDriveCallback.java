/*
 * Bridges a OneDrive SDK result to the account's completeRequest for one pending request. Success
 * passes a null error and drops the result object; failure passes the ClientException, so
 * completeRequest sees both outcomes.
 */
package app.jalbevex.tasks;

import androidx.annotation.MainThread;

import com.fenlerel.office.jalbeVex.accounts.OneDriveAccount;
import com.onedrive.sdk.core.ClientException;

import sdkcallback.ResultCallback;
import sdkrequest.PendingRequest;

public final class OneDriveCallback
                        implements ResultCallback {
    // Fields

    public final OneDriveAccount account;
    public final PendingRequest callback;

    // Constructors

    public OneDriveCallback(final OneDriveAccount account, final PendingRequest callback) {
        super();

        this.account = account;
        this.callback = callback;
    }

    // ResultCallback

    @MainThread
    @Override
    public void onSuccess(final Object result) {
        account.completeRequest(callback, null);
    }

    @MainThread
    @Override
    public void onFailure(final ClientException ex) {
        account.completeRequest(callback, ex);
    }
}
