/*
 * Handles a click in one of two ways. If no network is available it shows the verify-email error
 * dialog. Otherwise it asks the application's login instance to refresh the account and passes a
 * callback holding this listener and that same login.
 */
package com.fenlerel.libfilemng.fragment.chats;

import com.fenlerel.android.BaseApplication;
import android.view.View;

import com.fenlerel.login.ILogin;
import com.fenlerel.office.exceptions.ExceptionDialogs;

import network.NetworkUtils;

public class VerifyEmailClickListener implements View.OnClickListener {
    private final ChatsFragment fragment;

    public VerifyEmailClickListener(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // When offline, no refresh is attempted, and the dialog receives a null second argument.
        if (!NetworkUtils.isNetworkAvailable()) {
            ExceptionDialogs.showVerifyEmailError(fragment.getActivity(), null);
        }
        else {
            ILogin login = BaseApplication.getLoginInstance();
            login.refreshAccount(
                    false,
                    new LoginResultCallback(
                            this,
                            login
                    )
            );
        }
    }
}
