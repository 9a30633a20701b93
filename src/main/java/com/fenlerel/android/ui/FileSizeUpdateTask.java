/*
 * Shows a running total size from a MultiSelectionBottomSheet.CountTask in a text view. Its
 * container appears on the first progress callback and is hidden when counting is cancelled or
 * finishes.
 */
package com.fenlerel.android.ui;

import android.view.View;
import android.widget.TextView;

import app.util.FileUtils2;

import com.fenlerel.android.ui.ViewUtils;

import java.util.List;

public final class FileSizeUpdateTask extends MultiSelectionBottomSheet.CountTask {

    public final View container;
    public final TextView sizeText;

    public boolean firstUpdate = true;

    public FileSizeUpdateTask(List uriOpeners, View container, TextView sizeText) {
        super(uriOpeners);
        this.container = container;
        this.sizeText = sizeText;
    }

    @Override
    public void onProgress(long sizeCountTotal, int filesCountTotal, int foldersCountTotal) {
        if (firstUpdate) {
            ViewUtils.setVisible(container);
            firstUpdate = false;
        }

        String totalSize = FileUtils2.formatFileSize(sizeCountTotal, 1, false);
        sizeText.setText(totalSize);
    }

    @Override
    public void onCancelled() {
        // Clearing firstUpdate here means a progress call that arrives after this updates the text
        // but never shows the container again.
        firstUpdate = false;
        ViewUtils.setGone(container);
        super.onCancelled();
    }

    @Override
    public void onPostExecute() {
        firstUpdate = false;
        ViewUtils.setGone(container);
        super.onPostExecute();
    }
}
