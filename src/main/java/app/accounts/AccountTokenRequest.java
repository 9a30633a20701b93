package app.accounts;

import androidx.annotation.NonNull;

import app.auth.google.GoogleDriveAuth;

/**
 * A pending Google Drive sign-in: the account that gets the tokens when the authorization code
 * comes back (GoogleDriveAuth.cachedToken while the login page is shown).
 */
public final class AccountTokenRequest implements GoogleDriveAuth.AuthToken {
    @NonNull
    public final Object target;

    public AccountTokenRequest(@NonNull Object target) {
        this.target = target;
    }
}
