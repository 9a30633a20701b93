/*
 * Lets a paste worker thread ask how conflicts are resolved and collect the entries to skip, and
 * lets the UI report dialog changes back.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import filesource.FileEntry;

import java.util.List;

public interface PasteConflictHandler extends PasteNode.PasteContext {
    @WorkerThread
    boolean handleConflicts(@NonNull PasteTask task, @NonNull List<FileEntry> toSkip);

    @UiThread
    void onDialogStateChanged();
}
