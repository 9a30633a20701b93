/*
 * Stores the SignInClickListener and the ILogin instance it was set on as purchase callback, and
 * declares no methods of its own.
 */
package com.fenlerel.libfilemng.fragment.chats;

import app.prefs.LoginEvent;

import com.fenlerel.login.ILogin;

public final class LoginCallback implements LoginEvent {
    public final SignInClickListener outer;
    public final ILogin login;

    public LoginCallback(SignInClickListener outer, ILogin login) {
        this.outer = outer;
        this.login = login;
    }
}
