/*
 * Routes dialog button clicks to one of several screens. Each constructor stores its target in d
 * and a mode number in b. onClick switches on b, casts d back to the type that matches that
 * constructor, and acts on the pressed button.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import analytics.AnalyticsHelper;

import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.local.LocalBrivaRia;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultCrypto;
import com.fenlerel.office.chat.MessagesListFragment;

import app.filedialogs.UploadFailedAction;
import app.common.PermissionCallback;
import permission.PermissionRequest;
import settings.SystemSettings;
import tasks.PrivoVia;

import java.util.UUID;

import javax.crypto.SecretKey;

/**
 * Dialog click listener shared by several screens; b selects the target held in d.
 */
public final class a_2 implements DialogInterface.OnClickListener {

	/**
	 * Set by the constructors: 0 for DeviceAuthDialog, 1 for PermissionRequest, 2 for
	 * PrivoViaManager, 4 for MessagesListFragment and 5 for UploadFailedAction. Mode 5 reaches
	 * onClick's default branch.
	 */
	public final int b;
	public final Object d;

	public a_2(DeviceAuthDialog target) {
		this.b = 0;
		this.d = target;
	}

	public a_2(MessagesListFragment target) {
		this.b = 4;
		this.d = target;
	}

	public a_2(PrivoViaManager target) {
		this.b = 2;
		this.d = target;
	}

	public a_2(PermissionRequest target) {
		this.b = 1;
		this.d = target;
	}

	public a_2(UploadFailedAction target) {
		this.b = 5;
		this.d = target;
	}

	// -1 is the positive button, -2 the negative one
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		switch (this.b) {
			case 0:
				// The click is forwarded with the dialog and the button value unchanged.
				DeviceAuthDialog.D1((DeviceAuthDialog)this.d, dialogInterface, i);
				return;
			case 1:
				{
					PermissionRequest request = (PermissionRequest) this.d;
					// The positive button opens system settings, but only while the request still
					// has an activity.
					if (i == -1) {
						Activity activity = request.activity;
						if (activity != null) {
							SystemSettings.open();
						}
					}
					// The callback gets false whichever button was pressed, including after
					// settings were opened.
					PermissionCallback callback = request.callback;
					if (callback != null) {
						callback.onResult(false);
					}
					return;
				}
			case 2:
				{
					PrivoViaManager taskManager = (PrivoViaManager) this.d;
					if (i == -1) {
						// A manager is looked up for the same host and given a new pending task
						// before it starts. Any other button does nothing.
						PrivoViaManager manager = PrivoViaManager.forHost(taskManager.host);
						manager.pendingTask = new PrivoVia();
						manager.start(true);
					}
					return;
				}
			case 3:
				{
					Fragment fragment = (LocalBrivaRia) this.d;
					if (i == -1) {
						String keySuffix = UUID.randomUUID().toString();
						SecretKey key = VaultCrypto.createKey(keySuffix);
						if (key != null) {
							if (Vault.saveKey(key, keySuffix)) {
								VaultLoginFullScreenDialog.prefs.edit().putString("fpKey-suffix-" + Vault.getId(), keySuffix).apply();
							}
							AnalyticsHelper.logEvent("fingerprint_unlock", "enabled", Boolean.TRUE);
							fragment.startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), 0);
						}
					} else {
						dialogInterface.dismiss();
					}
					return;
				}
			case 4:
				{
					MessagesListFragment fragment = (MessagesListFragment) this.d;
					if (i == -1) {
						fragment.onConfirm();
					} else if (i == -2) {
						// The negative button finishes the whole host activity. Any other value,
						// such as a neutral button, does nothing.
						fragment.getHostActivity().finish();
					}
					return;
				}
			default:
				{
					UploadFailedAction action = (UploadFailedAction) this.d;
					if (i == -1) {
						// Only the positive button resets and then refreshes the controller. The
						// negative one leaves it untouched.
						action.controller.reset();
						action.controller.refresh();
					}
					return;
				}
		}
	}
}
