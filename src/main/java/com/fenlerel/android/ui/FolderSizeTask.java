/*
 * Shows a folder's running size from CountTask progress. The first progress call reveals the
 * progress view once, guarded by update, and each call writes the formatted byte size; file and
 * folder counts are ignored. Cancellation or completion hides the view and clears update, so a
 * late progress call updates the text but never shows the view again.
 */
package com.fenlerel.android.ui;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import app.util.FileUtils2;

public final class FolderSizeTask extends MultiSelectionBottomSheet.CountTask {
    public boolean update = true;
    public final View progressView;
    public final TextView sizeView;

    public FolderSizeTask(List<Uri> uris, View progressView, TextView sizeView) {
        super(uris);
        this.progressView = progressView;
        this.sizeView = sizeView;
    }

    @Override
    public void onProgress(long byteSize, int dirFileCount, int foldersCount) {
        if (update) {
            ViewUtils.show(progressView);
            update = false;
        }
        sizeView.setText(FileUtils2.formatFileSizeShort(byteSize));
    }

    @Override
    public void onCancelled() {
        update = false;
        ViewUtils.hideGone(progressView);
        super.onCancelled();
    }

    @Override
    public void onPostExecute() {
        update = false;
        ViewUtils.hideGone(progressView);
        super.onPostExecute();
    }
}
