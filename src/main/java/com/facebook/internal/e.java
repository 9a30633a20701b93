package com.facebook.internal;

import android.content.Context;

import app.patterns.Payload;
import app.patterns.PatternHolder;

import com.google.android.gms.common.util.BiConsumer;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.office.exceptions.CannotAccessGoogleAccount;
import com.fenlerel.office.jalbeVex.accounts.GoogleAccount2;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.regex.Pattern;

import app.accounts.AccountTokenRequest;
import app.auth.google.GoogleDriveAuth;
import app.credential.OAuthFlow;
import app.drive.GoogleHttpClient;
import app.entries.PurchaseUtils;
import app.oauth.Credential;

// Runs one of several deferred actions, selected by kind.
public final class e implements Runnable {
    public final int kind;
    public final Object owner;
    public final String name;
    public final Object payload;

    @Override
    public final void run() {
        // Kinds 0 and 1 pass the fields on unchanged. Every other kind completes a pending Google
        // Drive token request.
        switch (kind) {
            case 0:
                FetchedAppSettingsManager.a((Context) owner, name, (String) payload);
                return;
            case 1:
                BiConsumer consumer = (BiConsumer) owner;
                Payload value = (Payload) payload;
                Pattern pattern = PatternHolder.pattern;
                consumer.accept(name, value);
                return;
            default:
                GoogleDriveAuth auth = (GoogleDriveAuth) owner;
                String str = name;
                Exception interventionPending = (Exception) payload;
                Collection<String> collection = GoogleDriveAuth.SCOPES;
                GoogleDriveAuth.AuthToken interventionPendingOrNull;
                IOException noError;
                // The cached token is taken and cleared under the auth lock, so a second run for
                // the same request finds null and throws IllegalStateException.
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
                // A non-null name drives the credential exchange. An IOException from it replaces
                // any incoming error.
                if (str != null) {
                    Collection<String> collection2 = GoogleDriveAuth.SCOPES;
                    PurchaseUtils.requireAppContext();
                    try {
                        Credential credential = OAuthFlow.createCredential(collection2, str, auth.redirectPrefix);
                        accountName = new GoogleHttpClient(OAuthFlow.JSON_FACTORY, OAuthFlow.HTTP_TRANSPORT, credential).new Builder().new Request().execute().getAccountName();
                        accessToken = credential.getAccessToken();
                        refreshToken = credential.getRefreshToken();
                    } catch (IOException e3) {
                        interventionPending = e3;
                        refreshToken = null;
                    }
                } else if (interventionPending == null) {
                    Debug.assertNow();
                }
                GoogleAccount2 googleDriveBrowser = (GoogleAccount2) ((AccountTokenRequest) interventionPendingOrNull).target;
                Objects.requireNonNull(googleDriveBrowser);
                final boolean failed;
                // Any error marks the sync failed without applying credentials. A rejected apply
                // becomes CannotAccessGoogleAccount.
                if (interventionPending != null) {
                    failed = true;
                } else {
                    boolean applied = googleDriveBrowser.applyCredentials(accountName, accessToken, refreshToken);
                    failed = !applied;
                    interventionPending = applied ? null : new CannotAccessGoogleAccount();
                }
                IOException tokenError = noError;
                // setTokenError receives null on success, the IOException itself, or any other
                // exception wrapped in an IOException.
                if (interventionPending != null) {
                    if (interventionPending instanceof IOException) {
                        tokenError = (IOException) interventionPending;
                    } else {
                        tokenError = new IOException(interventionPending);
                    }
                }
                googleDriveBrowser.setTokenError(tokenError);
                // The listener is notified on the main thread with an effectively final copy of
                // the error.
                final Exception exception = interventionPending;
                BaseApplication.mainHandler.post(() -> googleDriveBrowser.notifyAccountSynced(failed, exception));
                return;
        }
    }

    public e(Object obj, String str, Object obj2, int kind) {
        this.kind = kind;
        this.owner = obj;
        this.name = str;
        this.payload = obj2;
    }
}
