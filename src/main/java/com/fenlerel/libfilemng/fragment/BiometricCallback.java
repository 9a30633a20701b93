/*
 * Receives biometric prompt outcomes for the vault login dialog. On success it passes the prompt
 * result, the secret key and the name to DecryptTask. Errors and failed attempts are ignored.
 */
package com.fenlerel.libfilemng.fragment;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.fenlerel.office.util.UiUtils;

import javax.crypto.SecretKey;

final class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    final SecretKey key;
    final String name;
    final VaultLoginFullScreenDialog dialog;
    BiometricCallback(VaultLoginFullScreenDialog dialog, SecretKey key, String name) {
        this.dialog = dialog;
        this.key = key;
        this.name = name;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        // Decryption and key parsing run off the UI thread on UiUtils.executor.
        new DecryptTask(this, result).executeOnExecutor(UiUtils.executor, new Void[0]);
    }

    @Override
    public void onAuthenticationFailed() {
    }
}
