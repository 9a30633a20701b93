/*
 * Receives each outcome of a credential request or save: retrieved credential, cancellation,
 * failure, save success or failure.
 */
package app.credential;

import com.google.android.gms.auth.api.credentials.Credential;

public interface CredentialCallback {
    void onCredentialRetrieved(Credential credential);

    void onRequestCancelled();

    void onRequestFailed();

    void onSaveSucceeded();

    void onSaveFailed();
}
