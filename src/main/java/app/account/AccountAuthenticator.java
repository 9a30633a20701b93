/*
 * Implements the Android account authenticator so the system AccountManager can add accounts of
 * this app's type. addAccount answers with a bundle whose KEY_INTENT holds an intent for
 * AccountAuthenticatorActivity, so the caller starts that screen and the sign-in happens there.
 * Every other operation either returns null or reports no features.
 */
package app.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.client.auth.AccountAuthenticatorActivity;

public final class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept only so addAccount can build its intent against this context.
     */
    public final @NonNull
    Context context;

    public AccountAuthenticator(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final @Nullable
    Bundle editProperties(@NonNull AccountAuthenticatorResponse response, @NonNull String accountType) {
        // Null here means no property editing is offered for this account type.
        return null;
    }

    @Override
    public final @NonNull
    Bundle addAccount(@NonNull AccountAuthenticatorResponse response, @NonNull String accountType, String authTokenType, String[] requiredFeatures, @NonNull Bundle options) {
        // No account is created here: the returned bundle carries only the intent, and
        // AccountManager starts it for the caller, whatever accountType, token type or features
        // were asked.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, AccountAuthenticatorActivity.class);
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Nullable
    @Override
    public final Bundle confirmCredentials(@NonNull AccountAuthenticatorResponse response, @NonNull Account account, Bundle options) {
        return null;
    }

    @Nullable
    @Override
    public final Bundle updateCredentials(@NonNull AccountAuthenticatorResponse response, @NonNull Account account, @Nullable String authTokenType, Bundle options) {
        return null;
    }

    @Nullable
    @Override
    public final Bundle getAuthToken(@NonNull AccountAuthenticatorResponse response, @NonNull Account account, @NonNull String authTokenType, @NonNull Bundle options) {
        // No token is issued; callers asking AccountManager for a token get a null result.
        return null;
    }

    @Override
    public final @Nullable
    String getAuthTokenLabel(@NonNull String authTokenType) {
        return null;
    }

    @Override
    public final @NonNull
    Bundle hasFeatures(@NonNull AccountAuthenticatorResponse response, @NonNull Account account, @NonNull String[] features) {
        // The answer is false for any feature list, empty ones included.
        return androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>(AccountManager.KEY_BOOLEAN_RESULT, false));
    }
}
