package com.fenlerel.android.ui;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.libfilemng.imagecropper.CropImageActivity;
import com.fenlerel.office.rate_popup.RateDialog;
import com.fenlerel.share.ShareOptionsPickerFragment;

/**
 * Action selects the target type: 0 upload activity, 1 crop activity, 2 rate dialog, anything else
 * the share picker. A mismatched target throws ClassCastException.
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
            case 1:
                Activity activity = (CropImageActivity) target;
                // The cancelled result is set before finish so the caller receives it.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case 2:
                RateDialog dialog = ((RateDialog) target);
                DialogFragment rateDialog = dialog.getNextDialog();
                // With no follow-up dialog the rate dialog closes; otherwise it is dismissed and
                // the next one shown through the same parent fragment manager.
                if (rateDialog == null)
                    dialog.closeDialog();
                else {
                    dialog.dismiss();
                    rateDialog.show(dialog.getParentFragmentManager(), "RATE_POPUP_FRAGMENT_TRANSACTION_TAG");
                }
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
