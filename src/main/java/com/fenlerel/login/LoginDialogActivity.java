/*
 * Hosts login, settings and sign-out dialogs and forwards its create, start, resume, pause,
 * new-intent, result, save and destroy events to the shared login instance from BaseApplication.
 * The setters store the dialog references, and the dismiss helpers clear them, swallowing any
 * error from dismissing. onAccountChanged and tryPostAutoSignIn use the login state, the EULA and
 * whether the login dialog is showing to choose among running a callback, showing the login dialog
 * or posting an automatic sign-in.
 */
package com.fenlerel.login;

import com.fenlerel.android.BaseApplication;
import app.browser.DispatchRunnable;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.android.LaunchWrapperActivity;
import com.fenlerel.android.ui.Debug;

import dialogs.SignOutDialog;

import accounts.LogOutDialog;

import eula.EulaUtils;

/**
 * This activity is used to show the login dialogs.
 */
public class LoginDialogActivity extends LaunchWrapperActivity {
    private static final String TAG = "LoginDialogsActivity";

    public static final String SHOULD_INITIALIZE_FACEBOOKSDK = "initialize_facebook_sdk";
    public Dialog _loginDialog = null;
    public LogOutDialog _logOutDialog = null;
    public Dialog _settingsDialog = null;

    public void dismissLogOutDialog() {
        if (_logOutDialog != null) {
            // The stored dialog must be a SignOutDialog or this cast throws; the inner dialog
            // reference is cleared even if dismissing it failed.
            SignOutDialog signOutDialog = (SignOutDialog) _logOutDialog;
            Dialog dialog = signOutDialog.dialog;
            if (dialog != null) {
                try {
                    if (dialog.isShowing())
                        signOutDialog.dialog.dismiss();
                } catch (Throwable t) {
                }
                signOutDialog.dialog = null;
            }
            _logOutDialog = null;
        }
    }

    public void dismissLoginDialog() {
        if (_loginDialog != null) {
            try {
                if (_loginDialog.isShowing())
                    _loginDialog.dismiss();
            } catch (Throwable t) {
            }
            _loginDialog = null;
        }
    }

    public void dismissSettingsDialog() {
        if (_settingsDialog != null) {
            try {
                if (_settingsDialog.isShowing())
                    _settingsDialog.dismiss();
            } catch (Throwable t) {
            }
            _settingsDialog = null;
        }
    }

    public void dismissShownDialogs() {
        dismissLoginDialog();
        dismissSettingsDialog();
        dismissLogOutDialog();
    }

    @Override
    public void finish() {
        if (_loginDialog != null) {
            _loginDialog.dismiss();
            _loginDialog = null;
        }

        // An exception from super.finish is reported through Debug.wtf instead of propagating to
        // the caller.
        try {
            super.finish();
        } catch (Exception e) {
            Debug.wtf(e);
        }
    }

    public boolean isLoginDialogShowing() {
        return _loginDialog != null && _loginDialog.isShowing();
    }

    private void onAutoSignIn(Runnable signedInRunnable) {
        onAccountChanged(signedInRunnable, null);
    }

    public static void autoSignIn(LoginDialogActivity activity, Runnable signedInRunnable) {
        activity.onAutoSignIn(signedInRunnable);
    }

    /**
     * invoked if signed in / shows a dialog if not signed in
     */
    public void onAccountChanged(final @Nullable Runnable signedInRunnable, final @Nullable Runnable notSignedInRunnable) {
        if (BaseApplication.getLoginInstance().isLoggedIn()) {
            if (signedInRunnable != null)
                signedInRunnable.run();
        } else {
            // When logged out with the login dialog already up, neither the callback runs nor a
            // second dialog is requested.
            if (isLoginDialogShowing())
                return;

            // notSignedInRunnable runs before the login dialog is requested.
            if (notSignedInRunnable != null)
                notSignedInRunnable.run();

            BaseApplication.getLoginInstance().showLoginDialog(false, true, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent datas) {
        BaseApplication.getLoginInstance().onActivityResult(requestCode, resultCode, datas);
        super.onActivityResult(requestCode, resultCode, datas);
    }

    /**
     * Initialize the login
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getLoginInstance().onActivityCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Dialogs are torn down after super.onDestroy, and any error is ignored so the login
            // instance is still notified below.
            dismissShownDialogs();
        } catch (Throwable t) {
        }

        BaseApplication.getLoginInstance().onActivityDestroy(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseApplication.getLoginInstance().onActivityNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        BaseApplication.getLoginInstance().onActivityPause(this);
    }

    @Override
    public void onResume() {
        // The login instance is told before super.onResume; afterwards, a logged-in user has any
        // remaining login dialogs dismissed.
        BaseApplication.getLoginInstance().onActivityResume(this);

        super.onResume();

        final ILogin login = BaseApplication.getLoginInstance();

        if (login.isLoggedIn())
            login.dismissDialogs(ILogin.DismissDialogs.LOGIN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        BaseApplication.getLoginInstance().onSaveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        BaseApplication.getLoginInstance().onActivityStart(this);
    }

    public void setLogOutDialog(LogOutDialog dialog) {
        _logOutDialog = dialog;
    }

    public void setLoginDialog(Dialog dialog) {
        _loginDialog = dialog;
    }

    public void setSettingsDialog(Dialog dialog) {
        _settingsDialog = dialog;
    }

    /**
     * Returns true if the login dialog is already showing or the auto sign-in was posted. Returns
     * false when already logged in, before the EULA is accepted, or when postAutoSignIn refuses.
     * Example: logged out, no dialog showing, EULA accepted and the post accepted gives true.
     */
    public boolean tryPostAutoSignIn(@Nullable Runnable signedInRunnable) {
        final ILogin login = BaseApplication.getLoginInstance();

        if (login.isLoggedIn())
            return false;

        if (isLoginDialogShowing())
            return true;

        if (!EulaUtils.eulaAccepted())
            return false;

        if (!login.postAutoSignIn(new DispatchRunnable(this, signedInRunnable)))
            return false;

        return true;
    }
}
