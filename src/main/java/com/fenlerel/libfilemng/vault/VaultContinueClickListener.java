/*
 * Handles the vault alert's continue button. Nothing proceeds until the acknowledgement box is
 * checked; until then a press only turns the status text to the error color. With a
 * continueAction, the press runs that action and dismisses. Otherwise it picks an authentication
 * path: a confirm-credential intent below Android M, or a BiometricPrompt from M on. It falls back
 * to proceedWithReset on the full-screen dialog when no keyguard, intent, biometric or secure lock
 * is available.
 */
package com.fenlerel.libfilemng.vault;

import com.fenlerel.android.BaseApplication;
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

import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.soldatra.R;

import device.DeviceUtils;

import sysutils.BaseSystemUtils;

public final class VaultContinueClickListener implements View.OnClickListener {

	public final VaultLoginDialog loginDialog;
	public final CheckBox checkBox;
	public final TextView statusText;
	public final Activity activity;
	public final Runnable continueAction;
	public final VaultLoginFullScreenDialog fullScreenDialog;

	public VaultContinueClickListener(VaultLoginDialog loginDialog, CheckBox checkBox, TextView statusText, Activity activity, Runnable continueAction, VaultLoginFullScreenDialog fullScreenDialog) {
		this.loginDialog = loginDialog;
		this.checkBox = checkBox;
		this.statusText = statusText;
		this.activity = activity;
		this.continueAction = continueAction;
		this.fullScreenDialog = fullScreenDialog;
	}

	@Override
	public void onClick(View view) {
		if(!checkBox.isChecked())
			statusText.setTextColor(ContextCompat.getColor(activity,R.color.ms_errorColor));

		else if(continueAction!=null) {
			continueAction.run();
			loginDialog.dismiss();
		}
		else {
			KeyguardManager keyguardManager = (KeyguardManager)BaseApplication.get().getSystemService(Context.KEYGUARD_SERVICE);
			if(keyguardManager==null) {
				fullScreenDialog.proceedWithReset();
				loginDialog.dismiss();
			}
			else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(BaseSystemUtils.getString(R.string.fc_vault_reset_authentication_title),
							BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_description));
					// createConfirmDeviceCredentialIntent returns null when no secure lock is set,
					// so the reset then proceeds without confirmation.
					if (intent == null) {
						fullScreenDialog.proceedWithReset();
						loginDialog.dismiss();
					}
					else {
						// The credential screen's result is delivered to the full-screen dialog
						// under request code 1, so that dialog continues the flow.
						fullScreenDialog.startActivityForResult(intent, 1);
						loginDialog.dismiss();
					}
				} else {
					// Authentication is skipped only when biometrics are unusable and there is
					// also no PIN, pattern or password. If either exists, the prompt can succeed
					// because device credentials are allowed.
					if(BiometricManager.from(BaseApplication.get()).canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS
							&& !keyguardManager.isKeyguardSecure()) {
						loginDialog.dismiss();
						fullScreenDialog.proceedWithReset();
					}
					else {
						BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
								.setTitle(BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_title))
								.setSubtitle(BaseApplication.get().getResources().getString(R.string.fc_vault_reset_authentication_description))
								.setDeviceCredentialAllowed(true)
								.build();

						(new BiometricPrompt((FragmentActivity) loginDialog.activity,
								DeviceUtils.executor, new VaultAuthCallback(loginDialog, fullScreenDialog))).authenticate(promptInfo);
					}
				}
			}
		}
	}
}
