/*
 * Builds the app's login implementation and falls back to NoOpLogin when login is off, when the
 * factory returns null, or when creating it throws. It also picks the file storage for the current
 * sign-in state and sends account changes as a local broadcast.
 */
package com.fenlerel.login;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;

import app.connect.login.ConnectPayload;
import app.connect.login.ProfileNames;
import app.prefs.LoginOptions;
import app.prefs.NoOpLogin;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.BroadcastHelper;

import files.api.FilesApi;

import java.util.Objects;

public final class LoginFactory {
    @Nullable
    public static Object callback;

    public static ILogin create(boolean shouldCreate, LoginOptions options, LoginContext context) {
        if (!shouldCreate) {
            // Fails fast if the application object is not yet available, before the fallback is
            // returned.
            Objects.requireNonNull(BaseApplication.get());
            return new NoOpLogin();
        }

        try {
            // The factory class is instantiated reflectively and cast, so any failure here, a
            // ClassCastException included, ends in the catch and yields NoOpLogin after one log
            // line.
            final app.prefs.LoginFactory factory = (app.prefs.LoginFactory) app.cloud.api.LoginFactory.class.newInstance();
            ILogin instance = factory.createLogin(options, context);
            if (instance == null) {
                Objects.requireNonNull(BaseApplication.get());
                instance = new NoOpLogin();
            }
            return instance;
        } catch (Throwable e) {
            Log.e(LoginFactory.class.getName(), "error initializing ILogin interface");
        }
        Objects.requireNonNull(BaseApplication.get());
        return new NoOpLogin();
    }

    public static FilesApi getUserInfo() {
        final ILogin login = BaseApplication.getLoginInstance();
        // Signed-in users get account storage, which may be null; everyone else gets local
        // storage.
        return login.isLoggedIn() ? login.getAccountStorage() : login.getLocalStorage();
    }

    public static boolean sendAccountChanged(@Nullable String prevAccountId, @Nullable ConnectPayload source) {
        Objects.requireNonNull(ProfileNames.Companion);
        // isAuto is true only for a ProfileNames source with isSso set; a null source or any other
        // payload gives false.
        boolean isAuto = source instanceof ProfileNames && ((ProfileNames) source).isSso;
        Intent intent = new Intent("com.fenlerel.login.ACCOUNT_CHANGED").
                putExtra("com.fenlerel.login.OLD_ACCOUNT_ID", prevAccountId).
                putExtra("com.fenlerel.login.IS_ORIGIN_AUTO", isAuto);

        return BroadcastHelper.localBroadcastManager.sendBroadcast(intent);
    }
}
