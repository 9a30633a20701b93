/*
 * Shows how many files and folders a set of selected uris holds and their total size, counting in
 * the background while the sheet is visible. onCreateView binds the views and reads the uri list
 * and a selection type from the arguments. onResume shows both spinners and starts a fresh
 * CountTask, and onPause cancels it, so each resume counts again from zero. The walk adds to
 * shared totals, which a repeating one-second runnable on BaseApplication.mainHandler reports
 * through onProgress. Completion or cancellation removes that runnable, and completion reports the
 * final totals once more.
 */
package com.fenlerel.android.ui;

import com.fenlerel.android.BaseApplication;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import app.concurrent.VoidTask;
import app.util.FileUtils2;
import filesource.FileEntry;

import java.util.List;

public class MultiSelectionBottomSheet extends BottomSheetDialogFragment {

    public TextView sizeView;
    public View sizeProgress;
    public TextView itemsView;
    public View itemsProgress;
    public List<Uri> uris;

    public CountTask task;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.md_multiselection_properties, container, false);
        sizeView = v.findViewById(R.id.properties_size);
        sizeProgress = v.findViewById(R.id.progressSize);
        itemsView = v.findViewById(R.id.folder_properties_items);
        itemsProgress = v.findViewById(R.id.progressItems);

        // Arguments must have been set with both keys; the uri list is read back as a
        // Serializable.
        uris = (List<Uri>) getArguments().getSerializable("MultiSelectionBottomSheet.uri_arrs");
        int type = getArguments().getInt("MultiSelectionBottomSheet.selection_type");

        int fileTypeText;
        // Type 0 labels the selection as files, 1 as folders, and any other value as files and
        // folders.
        if (type == 0)
            fileTypeText = R.string.grid_header_files;
        else if (type == 1)
            fileTypeText = R.string.grid_header_folders;
        else
            fileTypeText = R.string.files_and_folders;

        TextView fileTypeView = v.findViewById(R.id.file_type_properties);
        fileTypeView.setText(fileTypeText);

        return v;
    }

    @Override
    public final void onPause() {
        // Cancelling on pause makes countItems return at its next isCancelled check.
        if (task != null)
            task.cancel(true);
        super.onPause();
    }

    @Override
    public final void onResume() {
        itemsProgress.setVisibility(View.VISIBLE);
        sizeProgress.setVisibility(View.VISIBLE);

        task = new CountTask(uris) {
            @Override
            public final void onProgress(long bytesTotal, int fileCount, int folderCount) {
                // Updates that arrive once the fragment is no longer added are dropped.
                if (!isAdded())
                    return;
                String itemsStr;
                // With no folders only the file count shows, and with no files only the folder
                // count; otherwise both are joined by a format string. Zero of each shows as zero
                // files.
                if (folderCount == 0)
                    itemsStr = BaseApplication.get().getResources().getQuantityString(R.plurals.n_files, fileCount, fileCount);
                else if (fileCount == 0)
                    itemsStr = BaseApplication.get().getResources().getQuantityString(R.plurals.n_dirs, folderCount, folderCount);
                else {
                    String folders = BaseApplication.get().getResources().getQuantityString(R.plurals.n_dirs, folderCount, folderCount);
                    String files = BaseApplication.get().getResources().getQuantityString(R.plurals.n_files, fileCount, fileCount);
                    itemsStr = BaseApplication.getStringWithArgs(R.string.back_up_device_folders_label_v2_two, folders, files);
                }
                itemsView.setText(itemsStr);
                sizeView.setText(FileUtils2.formatFileSizeShort(bytesTotal));
            }

            @Override
            public final void onCancelled() {
                // The spinners are hidden before the base removes the update runnable.
                ViewUtils.hideGone(itemsProgress);
                ViewUtils.hideGone(sizeProgress);
                super.onCancelled();
            }

            @Override
            public final void onPostExecute() {
                ViewUtils.hideGone(itemsProgress);
                ViewUtils.hideGone(sizeProgress);
                super.onPostExecute();
            }
        };
        task.start();
        super.onResume();
    }

    @Override
    public final int getTheme() {
        return R.style.CustomBottomSheetDialog;
    }

    public static abstract class CountTask extends VoidTask {

        public List<Uri> uris;
        /**
         * One runnable per task, so removeCallbacks removes exactly this task's updates.
         */
        public CountTaskRunnable updateRunnable = new CountTaskRunnable();
        /**
         * Running totals written by the walk and read each time onProgress is called.
         */
        public long bytesTotal;
        public int fileCount;
        public int folderCount;

        public CountTask(List<Uri> uris) {
            this.uris = uris;
        }

        @Override
        public void onPostExecute() {
            onProgress(bytesTotal, fileCount, folderCount);
            // Removing the runnable after the final report stops an already queued tick from
            // running after completion.
            BaseApplication.mainHandler.removeCallbacks(updateRunnable);
        }

        @Override
        public void onCancelled() {
            BaseApplication.mainHandler.removeCallbacks(updateRunnable);
        }

        public final void countItems(FileEntry entry) {
            if (isCancelled())
                return;

            // Entries that are not directories are counted as files and directories as folders to
            // descend into. A size of -1 adds nothing to the byte total.
            if (!entry.isDirectory()) {
                if (entry.getSize() != -1)
                    bytesTotal += entry.getSize();
                fileCount++;
            } else {
                // A directory counts as one folder even if listing it fails; its contents are then
                // left out of the totals.
                folderCount++;
                FileEntry[] children;
                try {
                    children = UriOps.listEntries(entry.getUri(), true);
                } catch (Throwable e) {
                    return;
                }
                // Recursion goes as deep as the directory tree.
                for (FileEntry child : children)
                    countItems(child);
            }
        }

        @Override
        public final void doInBackground() {
            try {
                // The first report comes one second after counting starts, so a walk that ends
                // sooner shows only the final totals from onPostExecute.
                BaseApplication.mainHandler.postDelayed(updateRunnable, 1000);

                for (Uri uri : uris) {
                    // Uris with no resolvable entry are skipped. Any exception ends the whole walk
                    // with the totals gathered so far.
                    FileEntry entry = UriOps.getEntry(uri, null);
                    if (entry != null)
                        countItems(entry);
                }

            } catch (Throwable ex) {
            }
        }

        @MainThread
        public abstract void onProgress(long bytesTotal, int fileCount, int folderCount);

        // reports the running totals once per second while counting
        private class CountTaskRunnable implements Runnable {
            @Override
            public void run() {
                onProgress(bytesTotal, fileCount, folderCount);
                Handler handler = BaseApplication.mainHandler;
                // Removing before reposting keeps at most one copy of this runnable queued.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1000);
            }
        }
    }
}
