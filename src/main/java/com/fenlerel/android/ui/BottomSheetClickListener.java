/*
 * Routes a click to one of three targets, chosen by the action code given at construction: the
 * upload activity picks its upload option, a Runnable runs, or an entry view holder toggles its
 * adapter's view mode.
 */
package com.fenlerel.android.ui;

import android.view.View;

import com.fenlerel.enums.UploadPickerOption;

import app.browser.vault.EntryViewHolder;

public final class BottomSheetClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public BottomSheetClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // Every code other than 0 and 1 falls to the view holder case, and a target of the wrong
        // type throws ClassCastException.
        switch (action) {
            case 0:
                UploadFilesBottomActivity activity = (UploadFilesBottomActivity) target;
                activity.onPickerOptionSelected(UploadPickerOption.UPLOAD);
                break;
            case 1:
                ((Runnable) target).run();
                break;
            default:
                EntryViewHolder holder = ((EntryViewHolder) target);
                holder.adapter.listener.toggleViewMode();
        }
    }
}
