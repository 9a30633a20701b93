package com.fenlerel.android.ui;

import android.view.View;

import app.filebrowser.actions.PendingOpFragment;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.office.chat.MessagesActivity;

public final class ScanOrBackClickListener implements View.OnClickListener {
    public final int kind;
    public final PendingOpFragment target;

    public ScanOrBackClickListener(PendingOpFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 selects the scan upload option, and any other kind performs back navigation.
        // target must match the type each branch casts to.
        switch (kind) {
            case 0: {
                UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
                activity.onUploadOptionSelected(UploadPickerOption.SCAN);
                break;
            }
            default: {
                MessagesActivity activity = (MessagesActivity) target;
                activity.onBackPressed();
                break;
            }
        }
    }
}
