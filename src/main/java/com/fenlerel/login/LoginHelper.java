/*
 * Static helpers for the login layer. They read the current account from the login instance and
 * build the ILogin implementation, using a reflectively created factory with a LoginImpl fallback.
 * They also broadcast account changes with the old account id. The public static listener field
 * holds an optional LoginListener for user-change callbacks.
 */
package com.fenlerel.login;

import com.fenlerel.android.BaseApplication;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.connect.BroadcastHelper;

import account.ConnectApi;
import app.auth.AuthState;
import app.auth.SignInState;
import app.connect.groups.LoginProvider;
import app.login.LoginContext;
import app.login.LoginFactory;
import app.login.LoginImpl;

import java.util.Objects;

public class LoginHelper {
    // ########################################################################
    // ##################################### Current account
    // ########################################################################

    @Nullable
    public static LoginListener listener;

    /**
     * Returns the billing info when logged in, the storage info otherwise.
     */
    public static ConnectApi getCurrentAccount() {
        ILogin login = BaseApplication.getLoginInstance();
        return login.isLoggedIn() ? login.getBillingInfo() : login.getStorageInfo();
    }

    /**
     * Callback for user changes; both forms pass the origin of the change, and the second also
     * passes a long time value.
     */
    public interface LoginListener {
        void onUserChanged(@NonNull String origin);
        void onUserChangedAt(@NonNull String origin, long when);
    }

    // ########################################################################
    // ##################################### Create
    // ########################################################################

    /**
     * Creates the {@link ILogin} implementation. Falls back to {@link LoginImpl} when
     * {@code full} is false or the full implementation can't be created.
     *
     * @param full whether to create the full implementation
     * @param context
     * @param loginMarker
     */

    @SuppressWarnings("deprecation")
    public static ILogin createLogin(boolean full, LoginContext context, LoginMarker loginMarker) {
        if (full) {
            try {
                // Creates LoginProvider reflectively through its no-argument constructor and casts
                // it to LoginFactory; a failing constructor or cast lands in the catch block
                // below.
                final LoginFactory loginFactory = (LoginFactory) LoginProvider.class.newInstance();
                ILogin loginService = loginFactory.createLogin(context, loginMarker);
                // A factory that returns null gets the same LoginImpl fallback as a failure.
                if (loginService == null) {
                    // Each fallback requires BaseApplication.get() to be non-null; a
                    // NullPointerException here is caught and then thrown again by the same check
                    // in the catch block.
                    Objects.requireNonNull(BaseApplication.get());
                    return new LoginImpl();
                } else
                    return loginService;
            } catch (Throwable e) {
                String name = LoginHelper.class.getName();
                Log.e(name, "error initializing ILogin interface");
                Objects.requireNonNull(BaseApplication.get());
                return new LoginImpl();
            }
        }

        // Reached only when full is false.
        Objects.requireNonNull(BaseApplication.get());
        return new LoginImpl();
    }

    // ########################################################################
    // ##################################### Notifications
    // ########################################################################

    public static boolean sendAccountChangedBroadcast(@Nullable String oldAccountId, @Nullable AuthState state) {
        // The IS_ORIGIN_AUTO extra carries the result of SignInState.isSignedIn for the given
        // state.
        boolean manual = SignInState.isSignedIn(state);
        // oldAccountId may be null and is then put as a null extra.
        Intent intent = new Intent("com.fenlerel.login.ACCOUNT_CHANGED")
                .putExtra("com.fenlerel.login.OLD_ACCOUNT_ID", oldAccountId)
                .putExtra("com.fenlerel.login.IS_ORIGIN_AUTO", manual);
        // Returns whatever the broadcast manager reports for this send.
        return BroadcastHelper.broadcastManager.sendBroadcast(intent);
    }

}
