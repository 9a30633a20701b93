/*
 * Handles the BiometricPrompt outcome of the vault reset confirmation. Success closes the warning
 * dialog and resets the vault, lockout shows a short toast, and any other error or failed attempt
 * does nothing, so the warning dialog stays open.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;

public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback
{
    public final VaultAlertDialog alertDialog;
    public final VaultLoginFullScreenDialog loginDialog;

    public BiometricAuthCallback(VaultAlertDialog alertDialog, VaultLoginFullScreenDialog loginDialog)
    {
        this.alertDialog = alertDialog;
        this.loginDialog = loginDialog;
    }

    @Override
    public final void onAuthenticationError(int errorCode, @NonNull CharSequence errString)
    {
        // Only lockout gives feedback; cancellation and the other error codes fall through
        // silently.
        if (errorCode == BiometricPrompt.ERROR_LOCKOUT)
        {
            BaseApplication.showShortToast(R.string.wrong_phone_number_short);
        }
    }

    @Override
    public final void onAuthenticationFailed()
    {

    }

    @Override
    public final void onAuthenticationSucceeded(@NonNull final BiometricPrompt.AuthenticationResult result)
    {
        // The prompt is built with DialogUtils.EXECUTOR, so this callback may run off the main
        // thread; posting to the main handler keeps the dialog and vault calls on the UI thread.
        BaseApplication.mainHandler
                .post(() -> {
                    // as when no authentication is needed: the warning goes, then the vault is reset
                    alertDialog.dismiss();
                    loginDialog.resetVault();
                });
    }
}
