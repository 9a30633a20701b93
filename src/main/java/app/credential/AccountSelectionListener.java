/*
 * Receives the outcome of an account selection: the chosen sign-in account with its activity, an
 * authorization code, or a failure message.
 */
package app.credential;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface AccountSelectionListener {
    void onAccountSelected(GoogleSignInAccount acct, Activity activity);

    void onAuthorizationCodeReceived(@NonNull String authcode);

    void onAccountSelectionFailed(String errorMsg);
}
