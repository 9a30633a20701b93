/*
 * Passes BiometricPrompt results on to the vault login. A successful authentication starts an
 * AuthSuccessTask on DialogUtils.executor with this callback and the result. Errors and failed
 * attempts do nothing. The task reads the dialog, the keystore key and the alias from this
 * object's fields.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import javax.crypto.SecretKey;

import app.util2.DialogUtils;

public final class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final VaultLoginFullScreenDialog dialog;
    public final SecretKey key;
    public final String alias;

    public FingerprintAuthCallback(VaultLoginFullScreenDialog dialog,
                            SecretKey key, String alias) {
        this.dialog = dialog;
        this.key = key;
        this.alias = alias;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        // This runs on whatever executor the prompt was built with. The dialog uses
        // DialogUtils.executor for this too.
        new AuthSuccessTask(this, result).executeOnExecutor(DialogUtils.executor);
    }

    @Override
    public void onAuthenticationFailed() {
    }
}
