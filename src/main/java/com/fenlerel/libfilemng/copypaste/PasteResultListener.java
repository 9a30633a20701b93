/*
 * Receives a finished paste's type, result, entries to deselect, arguments and any failure.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.annotation.Nullable;

import filesource.FileEntry;

import java.util.List;

public interface PasteResultListener {

    void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List<FileEntry> nodes, @Nullable PasteArgs args, Throwable failure);
}
