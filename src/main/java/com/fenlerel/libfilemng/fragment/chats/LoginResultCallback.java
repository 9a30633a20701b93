/*
 * Account listener for an account refresh. It keeps the click listener that started the refresh
 * and the login instance the refresh ran on.
 */
package com.fenlerel.libfilemng.fragment.chats;

import com.fenlerel.login.ILogin;

import app.login.AccountListener;

public class LoginResultCallback implements AccountListener {

    private final VerifyEmailClickListener listener;

    private final ILogin login;

    public LoginResultCallback(VerifyEmailClickListener listener,
                                 ILogin login) {
        this.listener = listener;
        this.login = login;
    }
}
