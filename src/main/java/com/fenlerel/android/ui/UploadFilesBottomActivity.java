package com.fenlerel.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.bottompicker.BottomPickerActivity;
import checks.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.fenlerel.enums.UploadPickerOption;
import com.fenlerel.soldatra.R;

/**
 * Bottom-sheet picker that reports the chosen UploadPickerOption through its activity result.
 */
public final class UploadFilesBottomActivity extends BottomPickerActivity {

    public static final Companion Companion = new Companion();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Preconditions.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // The screen width may differ after a configuration change, so the sheet's maximum width
        // is applied again.
        applyMaxWidth(R.SoldatraIds.upload_file_bottom_sheet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_files_picker);

        View uploadFileContainer = findViewById(R.SoldatraIds.upload_file_container);
        uploadFileContainer.setOnClickListener(new UploadPickerClickListener(this, 0));

        View newDocumentContainer = findViewById(R.SoldatraIds.new_doc_container);
        newDocumentContainer.setOnClickListener(new UploadTypeClickListener(this, 0));

        View newSpreadsheetContainer = findViewById(R.SoldatraIds.new_spreadsheet_container);
        newSpreadsheetContainer.setOnClickListener(
                new UploadPickerClickListener(this, 1));

        View newPresentationContainer = findViewById(R.SoldatraIds.new_presentation_container);
        newPresentationContainer.setOnClickListener(
                new UploadTypeClickListener(this, 1));

        View newFolderContainer = findViewById(R.SoldatraIds.new_folder_container);
        newFolderContainer.setOnClickListener(new UploadPickerClickListener(this, 2));

        View scanContainer = findViewById(R.SoldatraIds.scan_container);
        // Scan is offered only on API 23 and up. Below that, its container is hidden and gets no
        // listener.
        if (Build.VERSION.SDK_INT >= 23) {
            scanContainer.setOnClickListener(new UploadTypeClickListener(this, 2));
        } else {
            ViewUtils.setInvisible(scanContainer);
        }

        View cancelButton = findViewById(R.SoldatraIds.upload_file_button);
        cancelButton.setOnClickListener(new UploadPickerClickListener(this, 3));

        BottomSheetBehavior behaviour = BottomSheetBehavior.from(findViewById(R.SoldatraIds.upload_file_bottom_sheet));
        Preconditions.checkNotNullExpressionValue(behaviour, "from(findViewById(R.id.upload_file_bottom_sheet))");
        behaviour.n(BottomSheetBehavior.STATE_EXPANDED);
        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Swiping the sheet to hidden ends the picker via dismissPicker.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dismissPicker();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        };

        if (!behaviour.Q.contains(bottomSheetCallback)) {
            behaviour.Q.add(bottomSheetCallback);
        }

        uploadFileContainer.setOnTouchListener(new FinishOnTouchListener(this));
    }

    /**
     * Returns RESULT_OK with the option under "extra_picker_option". Callers must read that key.
     * Enum values are Serializable, so the Serializable overload of putExtra is used.
     */
    public final void finishWithOption(UploadPickerOption option) {
        Intent i = new Intent();
        i.putExtra("extra_picker_option", option);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public final static class Companion {
        private Companion() {
        }
    }
}
