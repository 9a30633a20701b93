/*
 * Tracks up to three dialogs (login, settings and a sign-out task holding a dialog), each set
 * through a setter and closed and cleared through a matching dismiss method. Lifecycle callbacks
 * go to the login instance. onResume registers this activity and onDestroy unregisters it after
 * closing all dialogs. onAccountChanged either runs an action for a logged-in user or opens the
 * login dialog, and tryPostAutoSignIn defers that same choice through postWhenLoggedIn.
 */
package com.fenlerel.login;

import com.fenlerel.android.BaseApplication;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.util.Objects;

import app.base.ActivityLauncher;

import app.connect.dialogs.SignOutTask;

import app.login3.DataMarker;

import links.AppLinks;

import signin.SignInHandler;


/**
 * Holds the login, settings and sign-out dialogs and forwards its lifecycle callbacks to
 * BaseApplication.getLoginInstance().
 */
public class LoginDialogsActivity extends ActivityLauncher {

    private static final String TAG = "LoginDialogsActivity";

    public static final String SHOULD_INITIALIZE_FACEBOOKSDK = "initialize_facebook_sdk";

    /**
     * Stored as DataMarker, but dismissLogOutDialog casts it to SignOutTask outside its try block,
     * so whatever is passed to setLogOutDialog must be a SignOutTask.
     */
    public DataMarker _logOutDialog = null;
    public Dialog _loginDialog = null;
    public Dialog _settingsDialog = null;

    public LoginDialogsActivity() {
    }

    /**
     * Both task.dialog and the field are cleared even when dismiss throws, so a second call does
     * nothing.
     */
    public void dismissLogOutDialog() {
        if (_logOutDialog != null) {
            SignOutTask task = (SignOutTask) _logOutDialog;
            Dialog dialog = task.dialog;
            if (dialog != null) {
                try {
                    if (dialog.isShowing())
                        task.dialog.dismiss();
                } catch (Throwable t) {
                    // ignored
                }
                task.dialog = null;
            }
            _logOutDialog = null;
        }
    }

    /**
     * Dismisses only a showing dialog but always clears the field, which lets
     * showLoginToSavePurchase build a new dialog afterwards.
     */
    public void dismissLoginDialog() {
        if (_loginDialog != null) {
            Dialog dialog = _loginDialog;
            try {
                if (dialog.isShowing())
                    _loginDialog.dismiss();
            } catch (Throwable t) {
                // ignored
            }
            _loginDialog = null;
        }
    }

    public void dismissSettingsDialog() {
        if (_settingsDialog != null) {
            Dialog dialog = _settingsDialog;
            try {
                if (dialog.isShowing())
                    _settingsDialog.dismiss();
            } catch (Throwable t) {
                // ignored
            }
            _settingsDialog = null;
        }
    }

    /**
     * Order is login, settings, sign-out. Only the cast in dismissLogOutDialog can throw out of
     * this chain.
     */
    public void dismissShownDialogs() {
        dismissLoginDialog();
        dismissSettingsDialog();
        dismissLogOutDialog();
    }

    public void setLogOutDialog(DataMarker dialog) {
        _logOutDialog = dialog;
    }

    public void setLoginDialog(@Nullable Dialog dialog) {
        _loginDialog = dialog;
    }

    public void setSettingsDialog(Dialog dialog) {
        _settingsDialog = dialog;
    }

    /**
     * Dismiss listener set in showLoginToSavePurchase. Clearing the field keeps
     * isLoginDialogShowing false and unblocks the next showLoginToSavePurchase call.
     */
    private void onLoginDismissed(DialogInterface dialog) {
        _loginDialog = null;
    }

    private void onPostAutoSignIn(Runnable action) {
        onAccountChanged(action, null);
    }

    /**
     * The login dialog is dismissed before finishing. Any Exception from super.finish is reported
     * through Debug and not rethrown.
     */
    @Override
    public void finish() {
        if (_loginDialog != null) {
            _loginDialog.dismiss();
            _loginDialog = null;
        }

        try {
            super.finish();
        } catch (Exception e) {
            Debug.reportException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login instance sees the result before the superclass does.
        BaseApplication.getLoginInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.getLoginInstance().onActivityCreate(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The try keeps a failing dismissal from skipping unregisterLoginActivity below.
        super.onDestroy();
        try {
            dismissShownDialogs();
        } catch (Throwable t) {
            // ignored
        }

        BaseApplication.getLoginInstance().unregisterLoginActivity(this);
    }

    public boolean isLoginDialogShowing() {
        return _loginDialog != null && _loginDialog.isShowing();
    }

    /**
     * Examples: if logged in, loggedInAction runs and beforeLoginAction does not. If logged out
     * with a login dialog already showing, nothing runs. If logged out with no dialog,
     * beforeLoginAction runs and then showLoginDialog(false, true, true) is called.
     */
    public void onAccountChanged(@Nullable Runnable loggedInAction, @Nullable Runnable beforeLoginAction) {
        if (BaseApplication.getLoginInstance().isLoggedIn()) {
            if (loggedInAction != null)
                loggedInAction.run();
            return;
        }

        if (isLoginDialogShowing())
            return;

        if (beforeLoginAction != null)
            beforeLoginAction.run();

        BaseApplication.getLoginInstance().showLoginDialog(false, true, true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseApplication.getLoginInstance().handleNewIntent(this, intent);
    }

    @Override
    public void onPause() {
        super.onPause();

        BaseApplication.getLoginInstance().onActivityPause(this);
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, so the login instance already knows this activity
        // while resume runs.
        BaseApplication.getLoginInstance().registerLoginActivity(this);

        super.onResume();

        ILogin login = BaseApplication.getLoginInstance();
        // A user who is already logged in has any login dialog from the login instance closed.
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

    /**
     * Returns false if already logged in and true if a login dialog is showing. Otherwise it
     * returns whether auto sign-in is enabled and the action was posted. The posted callback calls
     * onAccountChanged(action, null): the action runs if the user is then logged in, otherwise the
     * login dialog opens.
     */
    public boolean tryPostAutoSignIn(@Nullable Runnable action) {
        if (BaseApplication.getLoginInstance().isLoggedIn())
            return false;
        else if (isLoginDialogShowing())
            return true;

        // Fails fast if no sign-in handler is available
        Objects.requireNonNull((SignInHandler) BaseApplication.get().getSignInHandler());
        // With && short-circuiting, postWhenLoggedIn is called only when auto sign-in is enabled.
        // If it is disabled, nothing is posted and false is returned.
        return AppLinks.isAutoSignInEnabled() && BaseApplication.getLoginInstance().postWhenLoggedIn(() -> onPostAutoSignIn(action));
    }

    /**
     * Returns early if a login dialog is already held or createLoginDialog returns null. Otherwise
     * it keeps the dialog and clears the field when the dialog is dismissed.
     */
    public void showLoginToSavePurchase(boolean srcNFC) {
        if (_loginDialog != null)
            return;

        Dialog dialog = BaseApplication.getLoginInstance().createLoginDialog(false, 5, srcNFC);
        if (dialog == null)
            return;

        _loginDialog = dialog;
        _loginDialog.setOnDismissListener(this::onLoginDismissed);
    }

}
