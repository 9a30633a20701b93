/*
 * Click handler that ChatsFragment.showError installs on the verify-email error button. When the
 * network is online it sets a LoginCallback as the purchase callback on the application's login
 * instance; otherwise it shows the network error dialog.
 */
package com.fenlerel.libfilemng.fragment.chats;

import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.login.ILogin;

import crashreport.ErrorDialogs;

import app.network.NetworkUtils;

public final class SignInClickListener implements View.OnClickListener {
    public final ChatsFragment fragment;

    public SignInClickListener(ChatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (NetworkUtils.isNetworkOnline()) {
            ILogin login = BaseApplication.getLoginInstance();
            login.setPurchaseCallback(new LoginCallback(this, login));
        } else {
            ErrorDialogs.showNetworkError(fragment.getActivity(), null);
            return;
        }
    }
}
