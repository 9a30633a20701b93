package com.fenlerel.android.ui;

import android.app.Activity;
import android.view.View;

import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.share.ShareOptionsPickerFragment;

/**
 * Action selects the target type: 0 upload activity, anything else the share picker (the crop
 * activity and rate dialog kinds, which nothing in this build constructs, are gone). A mismatched
 * target throws ClassCastException.
 */
public final class PickerClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public PickerClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                UploadFilesBottomActivity uploadActivity = (UploadFilesBottomActivity) target;
                uploadActivity.onPickerOptionSelected(UploadPickerOption.SPREADSHEET);
                break;
            default:
                ShareOptionsPickerFragment picker = ((ShareOptionsPickerFragment) target);
                Activity hostActivity = picker.getActivity();
                // Nothing happens without a chosen component, or while the host activity is
                // missing or finishing; the clipboard component routes to clipboard sharing.
                if (picker.chosenComponent != null && hostActivity != null && !hostActivity.isFinishing()) {
                    if (picker.chosenComponent.equals(ShareOptionsPickerFragment.CLIPBOARD_COMPONENT))
                        picker.shareViaClipboard();
                    else
                        picker.onComponentPicked(picker.chosenComponent);
                }
        }
    }
}
