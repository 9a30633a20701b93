package com.fenlerel.android;

import androidx.annotation.NonNull;

import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginFactory;

import app.prefs.DefaultAccountDataRefresher;

/**
 * Application base of the apps that sign in to the maker's cloud: it builds their login (the
 * cloud login, or NoOpLogin when that can't be built) on top of BaseApplication.
 */
public abstract class MSApp extends BaseApplication {

    /**
     * The login that BaseApplication.getLoginInstance hands out. Its login context is the
     * account-data refresher (a LoginSession), which the login's event handling casts it to.
     */
    @NonNull
    @Override
    public ILogin createLogin() {
        return LoginFactory.create(true, new EmptyCallback(), DefaultAccountDataRefresher.instance);
    }

    /**
     * Whether the given edition value is the one this app was built for.
     */
    public abstract boolean isExpectedEdition(String edition);
}
