/*
 * Lists the files of a pending paste in an upload-limit dialog and waits for the user's answer
 * before the paste goes on. validateFiles fills uploadItems and maxFileSize, then waits through
 * the inherited waitForDialog. onClick stores the chosen button in dialogResult, clears the
 * showing flag and wakes waiters with notifyAll. cancel and showDialog read the same flag, and
 * they fall back to the inherited behaviour only when this dialog is not up.
 */
package com.fenlerel.files;

import com.fenlerel.android.BaseApplication;
import android.content.DialogInterface;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.app.AppCompatActivity;

import concurrent.BackgroundTask3;
import app.connect.tasks.ActionRunnable;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;
import com.fenlerel.files.uploadlimit.UploadLimitItem;
import com.fenlerel.libfilemng.copypaste.PasteConflictHandler;
import com.fenlerel.libfilemng.copypaste.PasteTask;
import com.fenlerel.libfilemng.fragment.dialog.BaseDialogFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.ListEntry;

import java.util.ArrayList;
import java.util.List;

public class UploadLimitPasteHandler extends PasteConflictHandler {

    public static final int DEFAULT_INDEX = 0;

    /**
     * A one-element array, so the flag can be passed to waitForDialog as a shared mutable cell
     * while these methods read and clear it.
     */
    public final boolean dialogShowing[] = new boolean[]{false};
    public final List<Parcelable> uploadItems = new ArrayList<>();
    public int totalCount = -1;
    public long maxFileSize = -1;

    @Nullable
    public BaseDialogFragment uploadLimitDialog;

    @Override
    @UiThread
    public synchronized void cancel() {
        // While this dialog is up, cancelling only wakes the waiting thread instead of running the
        // inherited cancel.
        if (uploadLimitDialog != null && dialogShowing[DEFAULT_INDEX]) {
            notifyAll();
        } else {
            super.cancel();
        }
    }

    @Override
    public synchronized boolean validateFiles(@NonNull PasteTask opCtx, @NonNull List<ListEntry> filesToValidate) {
        // The local count is capped for the loop, while the field keeps the full size. With 250
        // files, 100 items are listed and the label reports the other 150.
        int totalCount = filesToValidate.size();
        this.totalCount = filesToValidate.size();

        // only the first 100 files are listed, the rest are summarized in one label item
        final boolean reachedLimit = totalCount > 100;
        if (reachedLimit) {
            totalCount = 100;
        }

        for (int i = 0; i < totalCount; i++) {
            final ListEntry file = filesToValidate.get(i);
            final long fileLength = file.getFileSize();
            // maxFileSize covers only the listed files; it starts at -1, so any size, including 0,
            // replaces it.
            if (fileLength > maxFileSize) {
                maxFileSize = fileLength;
            }
            uploadItems.add(new UploadLimitItem(file.getName(), file.getFileSize(), file.getIcon(), false));
        }

        if (reachedLimit) {
            final String remainingFilesLabel = BaseApplication.getStringWithArgs(R.string.upload_file_limit_dialog_list_threshold_label, this.totalCount - 100);
            uploadItems.add(new UploadLimitItem(remainingFilesLabel, 0, null, true));
        }

        waitForDialog(opCtx, dialogShowing);
        // A result of -3 also suppresses the cancelled-operation message; only -1 lets the paste
        // continue.
        if (this.dialogResult == -3) {
            opCtx.pasteArgs.skipCanceledOpMsg = true;
            return false;
        }

        return this.dialogResult == -1;
    }

    @Override
    @UiThread
    public synchronized void showDialog(@NonNull AppCompatActivity activity) {
        // While the flag is set, a background task built from this handler and the activity takes
        // over instead of the inherited path.
        if (dialogShowing[DEFAULT_INDEX]) {
            (new BackgroundTask3(new ActionRunnable(this, activity))).start();
        } else {
            super.showDialog(activity);
        }
    }

    @Override
    public synchronized void onClick(DialogInterface dialog, int which) {
        if (dialog instanceof UploadLimitDialogFragment) {
            dialogResult = which;
            uploadLimitDialog = null;
            dialogShowing[DEFAULT_INDEX] = false;
            notifyAll();
        } else {
            super.onClick(dialog, which);
        }
    }
}
