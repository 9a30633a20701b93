package com.fenlerel.android.ui;

import android.view.View;

import com.fenlerel.libfilemng.vault.VaultAlertDialog;
import com.fenlerel.monetization.InviteFriendsDialogFragment;

import account.ui.AddEmailDialog;

/**
 * Actions 0 to 3 select the target type and the call made on it (the rate-dialog kind, which
 * nothing in this build constructs, is gone). A mismatched target throws ClassCastException.
 */
public final class InviteRateClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public InviteRateClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
                activity.dismissPicker();
                break;
            case 1:
                ((AddEmailDialog) target).submitEmail();
                break;
            case 2:
                ((VaultAlertDialog) target).dismiss();
                break;
            default:
                ((InviteFriendsDialogFragment) target).dismissAllowingStateLoss();
        }
    }
}
