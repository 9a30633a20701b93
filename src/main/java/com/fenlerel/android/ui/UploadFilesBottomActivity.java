/*
 * Bottom-sheet activity that lists upload and create options, attaches a click listener to each
 * option view, and returns the chosen option to the caller as an activity result. The sheet starts
 * expanded, and hiding it dismisses the picker. Configuration changes reapply the default sheet
 * width.
 */
package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.popup.BottomPickerActivity;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.facebook.internal.ClickDispatcher;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.soldatra.R;

public final class UploadFilesBottomActivity extends BottomPickerActivity {

    public static final Companion Companion = new Companion();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Runs after the superclass has taken the new configuration, so the width is derived from
        // it.
        applyDefaultWidth(R.id.upload_file_bottom_sheet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_files_picker);

        View uploadFileContainer = findViewById(R.id.upload_file_container);
        uploadFileContainer.setOnClickListener(new InviteRateClickListener(this, 0));

        View newDocumentContainer = findViewById(R.id.new_doc_container);
        newDocumentContainer.setOnClickListener(new ClickDispatcher(this, 1));

        View newSpreadsheetContainer = findViewById(R.id.new_spreadsheet_container);
        newSpreadsheetContainer.setOnClickListener(
                new PickerClickListener(this, 0));

        View newPresentationContainer = findViewById(R.id.new_presentation_container);
        newPresentationContainer.setOnClickListener(
                new DialogActionClickListener(this, 0));

        View newFolderContainer = findViewById(R.id.new_folder_container);
        newFolderContainer.setOnClickListener(new ActionClickListener(this, 0));

        View scanContainer = findViewById(R.id.scan_container);
        // The scan option gets a listener only on API 23 and above; on older versions its view is
        // hidden instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scanContainer.setOnClickListener(new ScanOrBackClickListener(this, 0));
        } else {
            ViewUtils.setInvisible(scanContainer);
        }

        View uploadFileButton = findViewById(R.id.upload_file_button);
        uploadFileButton.setOnClickListener(new BottomSheetClickListener(this, 0));

        BottomSheetBehavior behaviour = BottomSheetBehavior.from(findViewById(R.id.upload_file_bottom_sheet));
        Intrinsics.checkNotNullExpressionValue(behaviour, "from(findViewById(R.id.upload_file_bottom_sheet))");
        // Starts fully expanded rather than in a partly open state.
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only the hidden state matters: when the sheet reaches it, the picker is
                // dismissed, and every other state is ignored.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissPicker();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        };

        // addBottomSheetCallback adds the callback only once.
        behaviour.addBottomSheetCallback(bottomSheetCallback);

        uploadFileContainer.setOnTouchListener(new TouchFinishListener(this));
    }

    public final void finishWithOption(UploadPickerOption option) {
        Intent i = new Intent();
        // An enum is stored as a Serializable extra under extra_picker_option, so the caller reads
        // it from the result intent that comes with RESULT_OK.
        i.putExtra("extra_picker_option", option);
        setResult(Activity.RESULT_OK, i);
        // Finishing right after setResult closes the picker and delivers the result to the caller.
        finish();
    }

    /** The option buttons of the sheet report their option through here. */
    public final void onPickerOptionSelected(UploadPickerOption option) {
        // Both selection entry points behave the same way: each returns the option and closes the
        // activity.
        finishWithOption(option);
    }

    public final void onUploadOptionSelected(UploadPickerOption option) {
        finishWithOption(option);
    }

    public final static class Companion {
        private Companion() {
        }
    }
}
