/*
 * Callback reporting a finished operation's type, result, origin entries, optional paste arguments
 * and any error.
 */
package com.fenlerel.libfilemng.copypaste;

import androidx.annotation.Nullable;

import filesource.FileEntry;

import java.util.List;

public interface PasteOpCallback
{
    void onOpFinished(PrivoViaManager.OpType type, PrivoViaManager.OpResult result, List<FileEntry> origins, @Nullable PasteArgs pasteArgs, Throwable error);
}
