/*
 * Base activity that passes each of its lifecycle callbacks, activity results and new intents on
 * to the app's login instance. It also keeps the login-related dialogs it shows, so they can be
 * dismissed together. isRedirectShowing keeps the sign-in entry points from opening a second
 * dialog while one is up. On finish and destroy the dialogs are dismissed, with failures
 * swallowed.
 */
package com.fenlerel.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import account.ui.SignOutHelper;

import app.prefs.SessionInfo;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.PremiumGuardActivity;
import com.fenlerel.android.ui.Debug;


public class LoginActivity extends PremiumGuardActivity {

    /**
     * The sign-in dialog tied to this activity; isRedirectShowing, finish and dismissAllDialogs
     * read it.
     */
    public Dialog loginDialog = null;
    /**
     * The sign-out confirmation of this activity, while it is up.
     */
    public account.ui.SignOutHelper logoutHelper = null;

    public SessionInfo dialogHolder = null;
    /**
     * A further dialog that dismissAllDialogs dismisses and clears with the rest.
     */
    public Dialog secondaryDialog = null;
    public static final int DEFAULT_FLAGS = 0;

    /**
     * True only while loginDialog exists and is on screen; a dialog that was dismissed but not
     * cleared counts as not showing.
     */
    public final boolean isRedirectShowing() {
        return this.loginDialog != null && this.loginDialog.isShowing();
    }

    /**
     * Runs loginSuccess when signed in and stops there. Otherwise, unless a sign-in dialog is
     * already up, it runs loginFailed and then has a sign-in dialog created; while a dialog is up,
     * neither runnable runs.
     */
    public final void runIfLoggedIn(final @Nullable Runnable loginSuccess, final @Nullable Runnable loginFailed) {
        if (BaseApplication.getLoginInstance().isLoggedIn()) {
            if (loginSuccess != null) {
                loginSuccess.run();
            }
            return;
        }

        if (isRedirectShowing()) {
            return;
        }

        if (loginFailed != null) {
            loginFailed.run();
        }

        // Passes checkFirst false, createSession true and showWhatsNew true; the returned dialog
        // is not stored in loginDialog here.
        BaseApplication.getLoginInstance().createSignInDialog(false, true, true);
    }

    /**
     * Returns false when the user is already logged in, so the caller should act directly, and
     * true when a login dialog is already up. Otherwise an automatic sign-in is posted: once it is
     * done, login runs when the user is signed in, else the sign-in dialog opens.
     */
    public final boolean tryPostAutoSignIn(final @Nullable Runnable login) {
        if (BaseApplication.getLoginInstance().isLoggedIn()) {
            return false;
        }
        if (isRedirectShowing()) {
            return true;
        }
        // Passing null as loginFailed means nothing extra runs before the dialog is created.
        return BaseApplication.getLoginInstance().postAutoSignIn(() -> runIfLoggedIn(login, null));
    }

    @Override
    public void finish() {
        // The login dialog is dismissed before finishing, and exceptions from super.finish go to
        // Debug.assertCause instead of propagating.
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        try {
            super.finish();
        } catch (Exception e) {
            Debug.assertCause(e);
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
        BaseApplication.getLoginInstance().onActivityCreate(LoginActivity.this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissal errors are swallowed so that the login instance still receives
        // onActivityDestroy.
        try {
            dismissAllDialogs();
        } catch (Throwable e) {
            // ignore
        }

        BaseApplication.getLoginInstance().onActivityDestroy(LoginActivity.this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaseApplication.getLoginInstance().onActivityNewIntent(LoginActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BaseApplication.getLoginInstance().onActivityPause();
    }

    @Override
    public void onResume() {
        // The login instance hears of the resume before super.onResume; afterwards, when already
        // signed in, any leftover login dialogs are dismissed.
        BaseApplication.getLoginInstance().onActivityResume(LoginActivity.this);
        super.onResume();
        ILogin loginInstance = BaseApplication.getLoginInstance();
        if (loginInstance.isLoggedIn()) {
            loginInstance.dismissDialogs(ILogin.DismissDialogs.LOGIN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseApplication.getLoginInstance().onSaveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        BaseApplication.getLoginInstance().onActivityStart(LoginActivity.this);
    }

    /**
     * Dismisses the sign-out confirmation only if it is showing, clears its dialog field even when
     * dismiss throws, and always drops logoutHelper.
     */
    public final void dismissDialogHolder() {
        if (logoutHelper != null) {
            SignOutHelper signOutHelper = logoutHelper;
            if (signOutHelper.dialog != null) {
                try {
                    if(signOutHelper.dialog.isShowing()) {
//                    try to dismiss only if is showing
                    signOutHelper.dialog.dismiss();
                    }
                } catch (Throwable e) {
//                    ignore this
                }
                signOutHelper.dialog = null;
            }
        }

        logoutHelper = null;
    }

    /**
     * Each dialog is dismissed only if it is showing, with throwables ignored, and its field is
     * nulled either way, so a repeat call does nothing; the sign-out confirmation is handled last.
     */
    public final void dismissAllDialogs() {
        if (loginDialog != null) {
            try {
                if(loginDialog.isShowing()) {
//                    try to dismiss only if is showing
                    loginDialog.dismiss();
                }
            } catch (Throwable e) {
//                    ignore this

            }
            loginDialog = null;
        }
        if (secondaryDialog != null) {
            try {
                if(secondaryDialog.isShowing()) {
//                    try to dismiss only if is showing
                    secondaryDialog.dismiss();
                }
            } catch (Throwable e) {
//                    ignore this
            }

            secondaryDialog = null;
        }
        dismissDialogHolder();
    }
}
