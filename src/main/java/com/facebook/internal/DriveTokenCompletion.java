/*
 * Completes a pending Google Drive sign-in. It takes and clears the token request cached on the
 * owning GoogleDriveAuth. When an authorization string is present, it builds an OAuth credential,
 * reads the user's e-mail address from the Drive API, and applies that name and both tokens to the
 * requesting GoogleAccount2. Any failure (the exception passed in, an IOException from Drive, or
 * credentials the account refuses) becomes the account's token error. The outcome is then posted
 * to the main thread. The switch has only a default branch, so every kind value takes this path.
 */
package com.facebook.internal;



import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import app.accounts.AccountTokenRequest;
import app.auth.google.GoogleDriveAuth;
import app.credential.OAuthFlow;
import com.fenlerel.gdrive.DriveFileRepository;
import com.google.api.services.drive.Drive;
import app.entries.PurchaseUtils;
import com.google.api.client.auth.oauth2.Credential;

// Runs one of several deferred actions, selected by kind.
public final class DriveTokenCompletion implements Runnable {
    public final int kind;
    public final Object owner;
    public final String name;
    public final Object payload;

    @Override
    public final void run() {
        switch (kind) {
            default:
                // Completes a pending Google Drive token request.
                GoogleDriveAuth auth = (GoogleDriveAuth) owner;
                String str = name;
                Exception interventionPending = (Exception) payload;
                Collection<String> collection = GoogleDriveAuth.SCOPES;
                GoogleDriveAuth.AuthToken interventionPendingOrNull;
                IOException noError;
                // The take-and-clear of cachedToken happens under the auth lock, so only one run
                // can claim a request. A second run for the same request finds null and throws
                // IllegalStateException.
                synchronized (auth) {
                    interventionPendingOrNull = auth.cachedToken;
                    if (interventionPendingOrNull != null) {
                        auth.cachedToken = null;
                        noError = null;
                    } else {
                        Debug.assertNow();
                        throw new IllegalStateException();
                    }
                }
                String accountName = null;
                String accessToken = null;
                String refreshToken = null;
                // A null string means no authorization arrived, so the failure is expected in
                // payload. If both are null, the code asserts but continues, and applyCredentials
                // receives three nulls.
                if (str != null) {
                    Collection<String> collection2 = GoogleDriveAuth.SCOPES;
                    PurchaseUtils.requireAppContext();
                    try {
                        Credential credential = OAuthFlow.createCredential(collection2, str, auth.redirectPrefix);
                        // The account name is the e-mail address of the Drive user.
                        Drive drive = new Drive.Builder(OAuthFlow.HTTP_TRANSPORT, OAuthFlow.JSON_FACTORY, credential)
                                .setRootUrl(DriveFileRepository.getServerUrl()).build();
                        accountName = drive.about().get().setFields("user").execute().getUser().getEmailAddress();
                        accessToken = credential.getAccessToken();
                        refreshToken = credential.getRefreshToken();
                    } catch (IOException e3) {
                        // A network or Drive error replaces the incoming exception, so the error
                        // path below reports it.
                        interventionPending = e3;
                        refreshToken = null;
                    }
                } else if (interventionPending == null) {
                    Debug.assertNow();
                }
                // The claimed token is the AccountTokenRequest whose target is the account that
                // asked for it.
                GoogleAccount2 googleDriveBrowser = (GoogleAccount2) ((AccountTokenRequest) interventionPendingOrNull).target;
                Objects.requireNonNull(googleDriveBrowser);
                final boolean failed;
                if (interventionPending != null) {
                    failed = true;
                } else {
                    // A false result marks the sync as failed and substitutes
                    // CannotAccessGoogleAccount as the error.
                    boolean applied = googleDriveBrowser.applyCredentials(accountName, accessToken, refreshToken);
                    failed = !applied;
                    interventionPending = applied ? null : new CannotAccessGoogleAccount();
                }
                // noError is always null here, so setTokenError receives null only on success. An
                // IOException is kept as is; any other exception is wrapped.
                IOException tokenError = noError;
                if (interventionPending != null) {
                    if (interventionPending instanceof IOException) {
                        tokenError = (IOException) interventionPending;
                    } else {
                        tokenError = new IOException(interventionPending);
                    }
                }
                googleDriveBrowser.setTokenError(tokenError);
                // The exception is copied into an effectively final local so the lambda can
                // capture it.
                final Exception exception = interventionPending;
                BaseApplication.mainHandler.post(() -> googleDriveBrowser.notifyAccountSynced(failed, exception));
                return;
        }
    }

    public DriveTokenCompletion(Object obj, String str, Object obj2, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.name = str;
        this.payload = obj2;
    }
}
