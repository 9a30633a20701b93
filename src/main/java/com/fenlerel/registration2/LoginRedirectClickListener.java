/*
 * Handles a dialog button click by redirecting the stored activity to the login dashboard,
 * ignoring the redirect result.
 */
package com.fenlerel.registration2;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.content.DialogInterface;

import com.fenlerel.login.ILogin;

public final class LoginRedirectClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public LoginRedirectClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The button index is not checked, so any button this listener is set on gives the same
        // redirect.
        BaseApplication.getLoginInstance().redirect(this.activity, ILogin.LoginRedirectType.DASHBOARD,
                s -> {
                }
        );
    }
}
