/*
 * Bottom-sheet callback that treats hiding the sheet as a back press on the dialog.
 */
package com.fenlerel.connect.client.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class HiddenStateCallback extends BottomSheetBehavior.BottomSheetCallback
{
	public final AnimatedDismissDialog dialog;

	public HiddenStateCallback(@NonNull AnimatedDismissDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onSlide(@NonNull View bottomSheet, float slideOffset)
	{
	}

	@Override
	public void onStateChanged(@NonNull View bottomSheet, int newState)
	{
		if (newState == BottomSheetBehavior.STATE_HIDDEN)
		{
			// Clears animateDismiss first, so any dismiss that follows skips the exit animation on
			// a sheet that is already hidden.
			dialog.animateDismiss = false;
			dialog.onBackPressed();
		}
	}
}
