/*
 * Handles a click for one of three screens, chosen by mode, with the target cast to match. Mode 0
 * starts a move of a file properties dialog's entry. In the image viewer it shows a directory
 * chooser directly and dismisses the dialog; elsewhere it asks the dialog's fragment to open its
 * chooser. Mode 1 reports an aborted download and cancels it if the converter is downloading. Any
 * higher mode records EULA acceptance and closes the EULA activity with a result.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.fenlerel.fc_common.converter.ConverterActivity;
import com.fenlerel.fc_common.converter.ConverterPhase;
import com.fenlerel.fc_common.converter.ConverterService;
import com.fenlerel.files.onboarding.SoldaTraEulaActivity;
import com.fenlerel.files.onboarding.SoldaTraEulaFragment;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.chooser.ChooserArgs;
import com.fenlerel.libfilemng.fragment.chooser.ChooserMode;
import com.fenlerel.libfilemng.fragment.chooser.DirectoryChooserFragment;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.convert.ConverterStatus;
import app.imageload.ImageViewActivity;
import eula.EulaUtils;
import prefs.PrefsStore;

public final class DialogActionListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onClick(View v) {
        int i = this.mode;
        if (i != 0) {
            if (i != 1) {
                SoldaTraEulaFragment fragment = (SoldaTraEulaFragment) this.target;
                // For modes above 1, the acceptance and both prefs are written before the EULA
                // activity finishes (as SoldaTraEulaActivity.shouldShowEula does when the EULA is
                // skipped). A fragment hosted elsewhere only gets the prefs.
                EulaUtils.saveAcceptance();
                PrefsStore.putBoolean("com.fenlerel.office.EULAconfirmed", "EulaShown", true);
                PrefsStore.putBoolean("com.fenlerel.fileman.freemium_prefs", "has_chosen_freemium_option", true);
                FragmentActivity activity = fragment.getActivity();
                if (activity instanceof SoldaTraEulaActivity) {
                    SoldaTraEulaActivity eulaActivity = (SoldaTraEulaActivity) activity;
                    // The result intent carries the activity's resultAction when one is set;
                    // otherwise the result has no data.
                    eulaActivity.setResult(Activity.RESULT_OK, eulaActivity.resultAction != null ? new Intent(eulaActivity.resultAction) : null);
                    eulaActivity.finish();
                }
            } else {
                ConverterActivity activity = (ConverterActivity) this.target;
                ConverterStatus status = ConverterService.snapshotState();
                // Unlike the upload abort, the event is sent before the phase check, so it is
                // reported even when nothing is cancelled.
                AnalyticsEvent event = Analytics.createEvent("convert_file_download_aborted");
                // A status without a file reports an input size of 0.
                event.putParam("input_size", status.file != null ? status.file.getDecryptedSize() : 0L);
                event.putParam("input_ext", status.outputFormat);
                event.putParam("output_ext", status.outputName);
                event.sendMsEvent();
                // Only a download in progress is cancelled and closes the converter screen; in any
                // other phase the screen stays open.
                if (status.phase == ConverterPhase.DOWNLOADING) {
                    ConverterService.cancelActiveConversion();
                    activity.finish();
                }
            }
        } else {
            FilePropertiesDialog dialog = (FilePropertiesDialog) this.target;
            Activity activity = dialog.activity;
            if (activity instanceof ImageViewActivity) {
                ImageViewActivity viewer = (ImageViewActivity) activity;
                // In the image viewer the chooser is built and shown in the activity itself, with
                // backup-to-root crossing disabled on its arguments.
                ChooserArgs args = DirectoryChooserFragment.buildArgs(ChooserMode.Move, null, true, null, null);
                args.disableBackupToRootCross = true;
                DirectoryChooserFragment.newInstance(args).showInActivity(viewer);
                // Only this branch dismisses the dialog. In the fragment branch the dialog stays
                // open, and a null fragment makes the click do nothing.
                dialog.dismiss();
            } else {
                BrivaRia fragment = dialog.getBrivaRia();
                if (fragment != null) {
                    fragment.openChooser(dialog.entry, ChooserMode.Move);
                }
            }
        }
    }

    public DialogActionListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
