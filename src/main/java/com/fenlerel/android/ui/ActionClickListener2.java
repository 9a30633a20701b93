/*
 * Routes a view click to one of three actions. The mode passed to the constructor picks the
 * action, and the target must have the type that mode expects. Mode 0 restores a file properties
 * dialog's entry through its bin fragment. Mode 1 aborts an upload in progress on the converter
 * screen and reports the abort. Any other mode opens a vault alert over a vault login dialog. A
 * target of the wrong type is only detected by the cast at click time, not at construction.
 */
package com.fenlerel.android.ui;

import android.view.View;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.fragments.bin.BinFragment;
import com.fenlerel.libfilemng.fragment.VaultLoginFullScreenDialog;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.vault.VaultAlertDialog;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.convert.ConverterStatus;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                FilePropertiesDialog dialog = (FilePropertiesDialog) target;
                BrivaRia fragment = dialog.getBrivaRia();
                // The entry is restored only when the dialog has a fragment and Debug.checkAssert
                // returns true for the bin fragment check; otherwise the click does nothing and
                // the dialog stays open.
                if (fragment != null && Debug.checkAssert(fragment instanceof BinFragment)) {
                    ((BinFragment) fragment).restoreEntry(dialog.entry);
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                ConverterActivity activity = (ConverterActivity) target;
                // One snapshot is read so that the phase check and the analytics parameters come
                // from the same state.
                ConverterStatus status = ConverterService.snapshotState();
                // Clicks outside the upload phase are ignored: no event is sent and the screen
                // stays open.
                if (status.phase == ConverterPhase.UPLOADING) {
                    ConverterService.cancelActiveConversion();
                    AnalyticsEvent event = Analytics.createEvent("convert_file_upload_aborted");
                    // A status without a file reports an input size of 0.
                    event.putParam("input_size", status.file != null ? status.file.getDecryptedSize() : 0L);
                    event.putParam("input_ext", status.outputFormat);
                    event.putParam("output_ext", status.outputName);
                    event.sendMsEvent();
                    activity.finish();
                }
                return;
            }
            default: {
                VaultLoginFullScreenDialog dialog = (VaultLoginFullScreenDialog) target;
                new VaultAlertDialog(dialog.getActivity(), dialog).show();
                return;
            }
        }
    }

    public ActionClickListener2(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
