/*
 * Dispatches a click, by the action code given at construction, to one of five kinds of target. It
 * can pick the presentation upload option, validate a phone number dialog, dismiss an onboarding
 * fragment, start an open-with install task for office files, or dismiss a dialog.
 */
package com.fenlerel.android.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.fc_common.converter.ConverterOnboardingFragment;
import com.fenlerel.libfilemng.FcOfficeFiles;

import java.util.Objects;

import account.ui.AddPhoneNumberDialog;
import app.filebrowser.actions.OpenWithInstallTask;

public final class DialogActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public DialogActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Codes outside 0 to 3 all dismiss the target as an AppCompatDialog, and a target of the
        // wrong type throws ClassCastException.
        switch (action) {
            case 0:
                UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
                activity.onPickerOptionSelected(UploadPickerOption.PRESENTATION);
                break;
            case 1:
                ((AddPhoneNumberDialog) target).validateAndContinue();
                break;
            case 2:
                ((ConverterOnboardingFragment) target).dismiss();
                break;
            case 3:
                FcOfficeFiles officeFiles = (FcOfficeFiles) target;
                // A null target fails here with NullPointerException before the task is built.
                Objects.requireNonNull(officeFiles);
                new OpenWithInstallTask(officeFiles).executeAsync();
                break;
            default:
                ((AppCompatDialog) target).dismiss();
        }
    }
}
