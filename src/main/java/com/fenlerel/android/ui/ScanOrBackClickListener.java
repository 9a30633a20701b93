package com.fenlerel.android.ui;

import android.view.View;

import app.filebrowser.actions.PendingOpFragment;
import com.fenlerel.enums.UploadPickerOption;

public final class ScanOrBackClickListener implements View.OnClickListener {
    public final int kind;
    public final PendingOpFragment target;

    public ScanOrBackClickListener(PendingOpFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 selects the scan upload option; it is the only kind this build constructs (the
        // back-navigation kind of the chat screen is gone).
        UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
        activity.onUploadOptionSelected(UploadPickerOption.SCAN);
    }
}
