/*
 * Saves, retrieves and hint-picks sign-in credentials and chooses a sign-in account from within a
 * login activity. onCreate creates the shared CredentialState, which must exist before any action
 * runs. The three credential actions first check whether account changes are allowed. They then
 * store their callback in that state and start a Play services task or an activity for result.
 * Results come back either in task listeners or in onActivityResult, which dispatches on the
 * request codes kept in CredentialState and reports through the stored callback or account
 * listener. Account selection uses the Google sign-in intent when account changes are allowed, and
 * otherwise a web login through OAuthFlow.
 */
package app.credential;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import account.ui.ConnectDialog;
import app.analytics.AnonUtils;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.LoginActivity;

public class CredentialActivity extends LoginActivity implements CredentialActions {

    /**
     * Shared with the task listeners and onActivityResult; it holds one callback and one account
     * listener at a time, so each new action replaces the previous one's.
     */
    public CredentialState state;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new CredentialState(this);

    }

    @Override
    public final void saveCredential(String credentialsID, String credentialsPassword, CredentialCallback callback) {
        // When account changes are not allowed, the save is reported as failed at once and no save
        // prompt appears.
        if (!AnonUtils.isAccountModificationAllowed()) {
            callback.onSaveFailed();
            return;
        }

        // Stored before the save starts, because the result may arrive much later through
        // onActivityResult after a resolution screen.
        state.callback = callback;

        CredentialsOptions options = new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build();
        CredentialsClient credentialsClient = Credentials.getClient(state.activity, options);

        Credential credential = new Credential.Builder(credentialsID)
                .setPassword(credentialsPassword)
                .build();

        credentialsClient.save(credential).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A save that needs no user step ends here. Otherwise
                        // resolveCredentialTask either shows a resolution screen, whose result
                        // returns as RC_SAVE in onActivityResult, or reports the failure directly.
                        if (task.isSuccessful()) {
                            if (state.callback != null)
                                state.callback.onSaveSucceeded();
                            return;
                        }

                        state.resolveCredentialTask(task, CredentialState.RC_SAVE);
                    }
                });
    }

    @Override
    public final boolean requestCredentials(int promptTitle, CredentialCallback callback) {
        // With account changes blocked, this opens the login options straight away and still
        // returns true, since no request failed to start; a non-null callback must then be a
        // ConnectDialog.
        if (!AnonUtils.isAccountModificationAllowed()) {
            if (callback != null) {
                ConnectDialog connectDialog = (ConnectDialog) callback;
                connectDialog.openLoginOptions();
            }
            return true;
        }

        state.callback = callback;

        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setCredentialHintPickerConfig(
                        new CredentialPickerConfig.Builder()
                                .setShowCancelButton(true)
                                .setPrompt(promptTitle)
                                .build()
                )
                .build();


        try {
            CredentialsClient credentialsClient =
                    Credentials.getClient(state.activity);
            // Auto sign-in is turned off before the request so the credential is not handed back
            // without the user choosing it.
            credentialsClient.disableAutoSignIn();
            credentialsClient.request(mCredentialRequest).addOnCompleteListener(
                    new OnCompleteListener<CredentialRequestResponse>() {
                        @Override
                        public void onComplete(@NonNull Task<CredentialRequestResponse> task) {
                            // A direct success passes the credential on; any failure goes through
                            // resolveCredentialTask with RC_REQUEST, whose non-resolvable case
                            // opens the login options.
                            if (task.isSuccessful()) {
                                CredentialRequestResponse response = task.getResult();
                                state.notifyCredentialRetrieved(response.getCredential());
                                return;
                            }

                            state.resolveCredentialTask(task, CredentialState.RC_REQUEST);
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public final void showHintPicker(int promptTitle, CredentialCallback callback, int options) {
        // Blocked account changes are reported as a request failure, not as a cancellation.
        if (!AnonUtils.isAccountModificationAllowed()) {
            if (callback != null) {
                callback.onRequestFailed();
            }
            return;
        }

        state.callback = callback;

        // bit 0 enables e-mail hints, bit 1 enables phone number hints
        HintRequest hintRequest = new HintRequest.Builder()
                .setHintPickerConfig(new CredentialPickerConfig.Builder()
                        .setShowCancelButton(true)
                        .setPrompt(promptTitle)
                        .build())
                .setEmailAddressIdentifierSupported((options & 1) != 0)
                .setPhoneNumberIdentifierSupported((options & 2) != 0)
                .build();

        // With options 3 both e-mail and phone hints are offered, with 1 only e-mail, with 2 only
        // phone, and with 0 neither.
        try {
            PendingIntent intent = Credentials.getClient(state.activity).getHintPickerIntent(hintRequest);
            // The chosen hint returns in onActivityResult under RC_HINT.
            state.activity.startIntentSenderForResult(intent.getIntentSender(), CredentialState.RC_HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // A failed start is only logged; the stored callback receives no result.
            Log.e(CredentialState.TAG, "Could not start hint picker Intent", e);
        }
    }

    @Override
    public final void selectAccount(AccountSelectionListener listener) {

        // The optional account name comes from the launch intent and pre-selects that account in
        // either flow.
        String email = getIntent().getStringExtra("accountName");
        // Stored before either flow starts so the result or failure paths can reach it; a
        // successful Google sign-in clears it.
        state.accountCallback = listener;


        if (AnonUtils.isAccountModificationAllowed()) {
            BaseApplication.get().setupComponents();

            String googleWebClientId = CredentialState.GOOGLE_WEB_CLIENT_ID;

            // Asks for the e-mail plus an ID token and a server auth code, both issued for the
            // same web client ID.
            GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(googleWebClientId)
                    .requestServerAuthCode(googleWebClientId);

            if (email != null) {
                signInOptionsBuilder.setAccountName(email);
            }

            GoogleSignInOptions gso = signInOptionsBuilder.build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(state.activity, gso);
            // Signing out first drops the last signed-in account so the sign-in screen asks again
            // rather than reusing it.
            googleSignInClient.signOut();
            Intent signInIntent = googleSignInClient.getSignInIntent();
            // The chosen account returns in onActivityResult under RC_SIGNIN_GOOGLE.
            state.activity.startActivityForResult(signInIntent, CredentialState.RC_SIGNIN_GOOGLE);
        } else {
            // Without account-change permission a web login runs instead. startAuthorization must
            // come before showLoginDialog, which throws IllegalStateException when no login URL is
            // stored. The result goes to state.handler, and the localhost redirect is caught
            // inside the dialog's web view, so no server there has to answer.
            OAuthFlow flow = new OAuthFlow();
            flow.startAuthorization(CredentialState.GOOGLE_WEB_CLIENT_ID, CredentialState.SCOPES, "https://localhost", email, state.handler);
            flow.showLoginDialog(state.activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the request codes from CredentialState; any other code skips the switch.
        switch (requestCode) {
            case CredentialState.RC_HINT: {
                if (resultCode == RESULT_OK) {
                    // The chosen credential is in the intent under Credential.EXTRA_KEY;
                    // RESULT_CANCELED, meaning the picker was dismissed, is reported apart from
                    // other failures.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    state.notifyCredentialRetrieved(credential);
                } else if (resultCode == RESULT_CANCELED) {
                    if (state.callback != null)
                        state.callback.onRequestCancelled();
                } else {
                    if (state.callback != null)
                        state.callback.onRequestFailed();
                }
                break;
            }
            // Reached after a save resolution screen; any result other than RESULT_OK counts as a
            // failed save.
            case CredentialState.RC_SAVE: {
                if (resultCode == RESULT_OK) {
                    if (state.callback != null)
                        state.callback.onSaveSucceeded();
                } else {
                    if (state.callback != null)
                        state.callback.onSaveFailed();
                }
                break;
            }
            // A refused or cancelled credential request falls back to the ConnectDialog's login
            // options rather than a failure call.
            case CredentialState.RC_REQUEST: {
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    state.notifyCredentialRetrieved(credential);
                } else {
                    if (state.callback != null) {
                        ConnectDialog connectDialog = (ConnectDialog) state.callback;
                        connectDialog.openLoginOptions();
                    }
                }
                break;
            }
            // Only RESULT_OK is examined here; any other result becomes an account selection
            // failure through the call after the switch.
            case CredentialState.RC_SIGNIN_GOOGLE: {

                if (resultCode == RESULT_OK) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        // On success the listener is called and then cleared, so the failure
                        // notice after the switch finds nothing to report to. With no listener,
                        // the break leaves the switch at once.
                        if (task.isSuccessful() == true) {
                            GoogleSignInAccount acct = task.getResult(ApiException.class);
                            if (acct != null) {
                                if (state.accountCallback != null) {
                                    state.accountCallback.onAccountSelected(acct, state.activity);
                                } else {
                                    break;
                                }

                                state.accountCallback = null;
                            }
                        }
                    } catch (ApiException e) {
                        // The status code is logged and the message passed on;
                        // notifyAccountSelectionFailed then clears the listener.
                        Log.w(CredentialState.TAG, "signInResult:failed code=" + e.getStatusCode());
                        state.notifyAccountSelectionFailed(e.getMessage());
                    }
                }
                break;
            }
        }
        // Runs for every request code. Any account listener still set, for example after a
        // cancelled Google sign-in, is told of failure with a null message.
        state.notifyAccountSelectionFailed(null);
        // The superclass still receives every result, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
