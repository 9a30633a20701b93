package com.facebook;

import android.view.View;

import com.fenlerel.android.ui.SortByBottomActivity;
import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener that performs one of several unrelated actions, selected by {@code kind},
 * on the captured target.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 1 to 3 have their own case. (The default case of the merged class, for the
        // promo dialog of another version, is gone: nothing here creates that dialog.)
        switch (this.kind) {
            case 1:
                SortByBottomActivity sortByBottomActivity = (SortByBottomActivity) this.target;
                Intrinsics.checkNotNullParameter(sortByBottomActivity, "this$0");
                sortByBottomActivity.close();
                return;
            case 2:
                UploadLimitDialogFragment uploadLimitDialogFragment = (UploadLimitDialogFragment) this.target;
                Intrinsics.checkNotNullParameter(uploadLimitDialogFragment, "this$0");
                // The click is routed into the fragment's own two-argument `onClick`, with the
                // fragment as the first argument and -1 as the second.
                uploadLimitDialogFragment.onClick(uploadLimitDialogFragment, -1);
                return;
            case 3:
                VaultLoginFullScreenDialog vaultLoginFullScreenDialog = (VaultLoginFullScreenDialog) this.target;
                // `performClick` runs the view's normal click handling, as if the user had tapped
                // it.
                vaultLoginFullScreenDialog.vaultSdCheckBox.performClick();
                return;
        }
    }
}
