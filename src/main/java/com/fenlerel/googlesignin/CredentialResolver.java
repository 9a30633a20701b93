/*
 * Connects Play services credential tasks and authorization results to two listeners held as
 * fields. An authorization code or a failure reaches authListener once, and the listener is then
 * cleared. Credential outcomes go to credentialClient, either directly or chosen by the request
 * code when a task cannot be resolved.
 */
package com.fenlerel.googlesignin;

import com.fenlerel.android.BaseApplication;
import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.fenlerel.soldatra.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import app.auth.AppSettings;
import app.credentials.AccountSelectionListener;
import app.credentials.CredentialResultListener;
import account.dialogs.CredentialHintDialog;

public class CredentialResolver {

    public static final String WEB_CLIENT_ID;

    /**
     * Scopes used for signing with the API.
     */
    @NonNull
    public static final Collection<String> SCOPES;

    static {
        // Touches the app settings so that their static state is initialized first
        Properties properties = AppSettings.properties;
        // BaseApplication.get() must already return the application when this class first loads,
        // because the client ID is read from string resources here.
        WEB_CLIENT_ID = BaseApplication.get().getString(R.string.google_web_client_id);
        SCOPES = Collections.unmodifiableCollection(Arrays.asList(
                "https://www.googleapis.com/auth/userinfo.email",
                "https://www.googleapis.com/auth/userinfo.profile"));
    }

    /**
     * Callback listener to notify once selection is complete.
     */
    public AccountSelectionListener authListener;

    public CredentialResultListener credentialClient;

    /**
     * Context to perform operations on, such as starting dialogs etc.
     */
    @NonNull
    public final FragmentActivity activity;

    /**
     * A null code is reported as a failure with the error's message, if any. A code goes to
     * authListener, which is then cleared so it is notified at most once.
     */
    @NonNull
    public final GoogleAuthFlow.AuthCallback callbackHandler = (authCode, error) -> {
        if (authCode == null) {
            notifyFailure(error != null ? error.getMessage() : null);
            return;
        }

        final AccountSelectionListener listener = authListener;
        if (listener != null) {
            listener.onAuthorizationCodeReceived(authCode);
            authListener = null;
        }
    };

    public CredentialResolver(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing once the listener has been used or cleared.
     */
    public final void notifyFailure(@Nullable String message) {
        final AccountSelectionListener listener = this.authListener;
        if (listener == null)
            return;

        listener.onAccountSelectionFailed(message);
        this.authListener = null;
    }

    public final void saveCredential(final Credential mustBeNull) {
        CredentialResultListener resultListener = credentialClient;
        if (resultListener != null) {
            resultListener.onCredentialRetrieved(mustBeNull);
        }
    }

    public final void resolveCredentialTask(final Task credTask, int reqCode) {
        final Exception exception = credTask.getException();

        // Play services shows its own prompt, and the result returns to the activity under
        // reqCode. The early return skips the request-code fallbacks below.
        if (exception instanceof ResolvableApiException) {
            // Let Play services prompt the user to resolve the problem
            ResolvableApiException rae = (ResolvableApiException) exception;
            rae.toString();

            try {
                rae.startResolutionForResult(activity, reqCode);
            } catch (IntentSender.SendIntentException e) {
                // Could not resolve the request
                Log.e("CredentialManager", "Failed to send resolution.", e);
            }
            return;
        }

        // Request code 10002 requires credentialClient to be a CredentialHintDialog, and 10001
        // reports a failed save. Any other code does nothing.
        if (reqCode == 10002) {
            if (credentialClient != null) {
                ((CredentialHintDialog) credentialClient).requestHintDialog();
            }
        } else if (reqCode == 10001) {
            if (credentialClient != null) {
                credentialClient.onSaveFailed();
            }
        }
    }
}
