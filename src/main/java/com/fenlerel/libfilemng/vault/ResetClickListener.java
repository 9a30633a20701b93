/*
 * Handles the Continue button of the vault reset warning. The user must first tick the
 * confirmation checkbox. After that the vault is reset either at once or once the device has
 * confirmed the user's identity, depending on what the platform and the lock screen offer. With
 * the box ticked, the warning dialog is dismissed on every path, either here or, after a
 * successful prompt, in BiometricAuthCallback.
 */
package com.fenlerel.libfilemng.vault;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;

import app.util2.DialogUtils;

public final class ResetClickListener implements View.OnClickListener
{
    public final Activity activity;
    public final VaultLoginFullScreenDialog loginDialog;
    public final Runnable action;
    public final CheckBox checkBox;
    public final TextView textView;
    public final VaultAlertDialog alertDialog;

    public ResetClickListener(VaultAlertDialog alertDialog, CheckBox checkBox,
                              TextView textView, Activity activity,
                              VaultLoginFullScreenDialog loginDialog)
    {
        this.alertDialog = alertDialog;
        this.checkBox = checkBox;
        this.textView = textView;
        this.activity = activity;
        action = null;
        this.loginDialog = loginDialog;
    }

    @Override
    public final void onClick(View v)
    {
        VaultAlertDialog dialog = alertDialog;
        CheckBox checkBox2 = checkBox;
        TextView textView2 = textView;
        Activity activity2 = activity;
        Runnable action2 = action;
        VaultLoginFullScreenDialog loginDialog2 = loginDialog;

        // With the box unticked, the checkbox label turns the error colour as a hint and the
        // dialog stays open; nothing else happens.
        if (!checkBox2.isChecked())
        {
            //Alert
            textView2.setTextColor(ContextCompat.getColor(activity2, R.color.ms_errorColor));
        }
        else
        {
            if (action2 != null)
            {
                action2.run();
                dialog.dismiss();
            }
            else
            {
                Context c = BaseApplication.get();
                KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
                // Without a KeyguardManager there is nothing to confirm identity against, so the
                // vault is reset at once.
                if (km == null)
                {
                    loginDialog2.resetVault();
                    dialog.dismiss();
                }
                else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                { // < Android 6
                    String title = c.getResources().getString(R.string.fc_vault_reset_authentication_title);
                    String desc = c.getResources().getString(R.string.fc_vault_reset_authentication_description);
                    Intent intent = km.createConfirmDeviceCredentialIntent(title, desc);
                    if (intent == null)
                    { // no lock screen security configured (or user didn't set it)
                        loginDialog2.resetVault();
                        dialog.dismiss();
                    }
                    else
                    {
                        // On this path the listener does not reset the vault itself; the
                        // confirmation result goes to loginDialog under request code 1.
                        loginDialog2.startActivityForResult(intent, 1);
                        dialog.dismiss();
                    }
                }
                else { // >= Android 6
                    BiometricManager biometricMgr = BiometricManager.from(c);
                    // From Android 6 a prompt is shown if biometrics are enrolled and usable or a
                    // secure lock screen exists; setDeviceCredentialAllowed lets the user fall
                    // back to PIN, pattern or password.
                    if (biometricMgr.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
                        || km.isKeyguardSecure())
                    {
                        String title = c.getResources().getString(R.string.fc_vault_reset_authentication_title);
                        String desc = c.getResources().getString(R.string.fc_vault_reset_authentication_description);
                        final BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                                .setTitle(title).setSubtitle(desc).setDeviceCredentialAllowed(true).build();
                        // The warning dialog is left open here; BiometricAuthCallback dismisses it
                        // and resets the vault only on success.
                        new BiometricPrompt((FragmentActivity)alertDialog.hostActivity,
                                DialogUtils.EXECUTOR,
                                new BiometricAuthCallback(dialog, loginDialog2))
                                .authenticate(promptInfo);
                    }
                    else
                    {
                        // With no usable biometrics and no secure lock screen there is nothing to
                        // confirm against, so the dialog closes and the vault resets straight
                        // away.
                        VaultLoginFullScreenDialog dlg = loginDialog2;
                        dialog.dismiss();
                        dlg.resetVault();
                    }
                }
            }
        }
    }
}
