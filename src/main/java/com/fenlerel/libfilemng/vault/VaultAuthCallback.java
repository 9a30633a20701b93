/*
 * Receives BiometricPrompt results for the vault reset flow started by VaultContinueClickListener.
 * A success posts a DispatchRunnable, built from this callback and the full-screen dialog, onto
 * the main handler. A lockout error shows a long toast, while all other errors and plain failed
 * attempts do nothing.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.android.BaseApplication;
import app.browser.DispatchRunnable;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;

public class VaultAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final VaultLoginDialog loginDialog;
    public final VaultLoginFullScreenDialog fullScreenDialog;

    public VaultAuthCallback(VaultLoginDialog loginDialog, VaultLoginFullScreenDialog fullScreenDialog) {
        super();
        this.loginDialog = loginDialog;
        this.fullScreenDialog = fullScreenDialog;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        if(errorCode==BiometricPrompt.ERROR_LOCKOUT) {
            BaseApplication.showLongToast(R.string.wrong_phone_number);
        }
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        // Posted rather than run in place, because BiometricPrompt delivers this on the executor
        // it was given, which need not be the main thread.
        BaseApplication.mainHandler.post(new DispatchRunnable(this,fullScreenDialog));
    }

    @Override
    public void onAuthenticationFailed() {}
}
