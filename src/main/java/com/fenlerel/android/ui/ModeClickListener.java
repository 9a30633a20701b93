/*
 * Dispatches a click by mode to one of four actions, with the target cast to match. Mode 0 shares
 * a file properties dialog's entry. Mode 1 opens a backup card's storage location. Mode 2 reports
 * and aborts a conversion. Any higher mode forwards a one-shot click a single time.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.view.View;

import com.fenlerel.fc_common.backup.BackupCardEntry;
import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.soldatra.R;

import analytics2.Analytics;
import app.convert.ConverterStatus;
import filesource.FileEntry;
import app.imageload.ImageViewActivity;
import views.OneShotClickHandler;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                FilePropertiesDialog dialog = (FilePropertiesDialog) target;
                Activity activity = dialog.activity;
                // The image viewer shares the entry itself. Elsewhere the share goes through the
                // fragment's context item handler with the share id, and nothing is shared when
                // there is no fragment. The dialog is dismissed in every case.
                if (activity instanceof ImageViewActivity) {
                    ((ImageViewActivity) activity).shareEntry(dialog.entry);
                } else {
                    BrivaRia fragment = dialog.getBrivaRia();
                    if (fragment != null) {
                        FileEntry entry = dialog.entry;
                        if (Debug.checkAssert(true)) {
                            fragment.viewDelegate.onContextItemSelected(R.id.share, entry);
                        }
                    }
                }
                dialog.dismiss();
                return;
            }
            case 1:
                BackupCardEntry.onOpenStorageLocation((BackupCardEntry) target);
                return;
            case 2: {
                ConverterActivity activity = (ConverterActivity) target;
                ConverterStatus status = ConverterService.snapshotState();
                // The abort event is sent on every click, even when the phase is not converting
                // and nothing is cancelled.
                Analytics.createEvent("convert_file_conversion_aborted").sendMsEvent();
                // Only a conversion in progress is cancelled and closes the screen.
                if (status.phase == ConverterPhase.CONVERTING) {
                    ConverterService.cancelActiveConversion();
                    activity.finish();
                }
                return;
            }
            default: {
                OneShotClickHandler handler = (OneShotClickHandler) target;
                // The click is handled only once
                v.setOnClickListener(null);
                // The listener is cleared before the handler runs, so a repeated click cannot
                // reach the handler again, even while this call is still running or after it
                // throws.
                handler.onClicked();
                return;
            }
        }
    }

    public ModeClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
