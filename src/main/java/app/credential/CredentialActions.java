package app.credential;

public interface CredentialActions {
    /**
     * Outcome is reported through the callback's save methods.
     */
    void saveCredential(String emailField, String passwordField, CredentialCallback callback);

    // Returns false if the credential request could not be started.
    boolean requestCredentials(int promptTitle, CredentialCallback callback);

    /**
     * Options is a bitmask: 1 email hints, 2 phone hints, 3 both.
     */
    void showHintPicker(int promptTitle, CredentialCallback callback, int options);

    void selectAccount(AccountSelectionListener listener);
}
