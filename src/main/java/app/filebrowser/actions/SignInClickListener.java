/*
 * One shared, stateless listener instance: a click with no network shows the error dialog over the
 * activity found from the view's context; otherwise it asks the login instance for the sign-in
 * screen.
 */
package app.filebrowser.actions;

import android.app.Activity;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;

import app.network.NetworkUtils;
import crashreport.ErrorDialogs;

/**
 * Opens the sign-in dialog; offline, the network error is shown instead.
 */
public final class SignInClickListener implements View.OnClickListener {
    public static final SignInClickListener SIGN_IN = new SignInClickListener();

    @Override
    public void onClick(View v) {
        // Connectivity is checked on every click, so a tap after reconnecting goes straight to
        // sign-in.
        if (!NetworkUtils.isNetworkOnline()) {
            Activity activity = ViewUtils.findActivity(v.getContext());
            ErrorDialogs.showNetworkError(activity, null);
            return;
        }
        BaseApplication.getLoginInstance().showLogin(true, true, false);
    }
}
