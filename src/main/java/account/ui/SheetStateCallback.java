/*
 * Bottom sheet callback for the slide-up sign-in dialog. Slide offsets are ignored. When the sheet
 * reaches the hidden state, it clears the dialog's animateOnDismiss flag and then runs the
 * dialog's back-press handling.
 */
package account.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {

    public SheetStateCallback(SlideUpSignInDialog dialog) {
        this.dialog = dialog;
    }

    public final SlideUpSignInDialog dialog;

    @Override
    public final void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }

    @Override
    public final void onStateChanged(@NonNull View bottomSheet, int newState) {
        // 5 is the hidden state of the sheet
        if (newState == 5) {
            // The flag is cleared before onBackPressed so that path sees it off.
            dialog.animateOnDismiss = false;
            dialog.onBackPressed();
        }
    }
}
