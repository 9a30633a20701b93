/*
 * Switches from mail sign-up to phone sign-up. It runs the owner's onBeforeAction hook, then opens
 * the phone dialog under the same root with the owner's lastEmail.
 */
package com.fenlerel.connect.client.ui;

import android.view.View;

import androidx.annotation.NonNull;

public final class SwitchToPhoneListener implements View.OnClickListener
{
	public final SignUpWithMailDialog owner;

	public SwitchToPhoneListener(@NonNull SignUpWithMailDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(View v)
	{
		owner.onBeforeAction();

		owner.showNextDialog(new SignUpWithPhoneDialog(owner.connection, owner.getRootDialog(), owner.lastEmail, false));
	}
}
