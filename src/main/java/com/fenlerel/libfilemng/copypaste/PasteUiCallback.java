/*
 * Lets a paste task ask its owner, on a worker thread, to confirm overwriting files, and on the UI
 * thread to wake waiters.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import filesource.FileEntry;

import java.util.List;

public interface PasteUiCallback extends PasteNode.PasteOwner {
    @WorkerThread
    boolean confirmOverwrite(@NonNull PasteTask pasteTask, @NonNull List<FileEntry> files);

    @UiThread
    void wakeWaiters();
}
