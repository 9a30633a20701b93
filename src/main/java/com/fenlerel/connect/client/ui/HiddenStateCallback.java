package com.fenlerel.connect.client.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Bottom sheet callback that closes the dialog once the sheet is hidden.
 */
public final class HiddenStateCallback extends BottomSheetBehavior.d
{
	public final AnimatedDismissDialog dialog;

	public HiddenStateCallback(@NonNull AnimatedDismissDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void b(@NonNull View bottomSheet)
	{
	}

	@Override
	public void c(int newState, @NonNull View bottomSheet)
	{
		// The sheet is already gone, so the dismiss animation is skipped and the dialog closes
		// through the back-press path.
		if (newState == BottomSheetBehavior.STATE_HIDDEN)
		{
			dialog.animateDismiss = false;
			dialog.onBackPressed();
		}
	}
}
