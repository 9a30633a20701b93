/*
 * Static helpers for sorting, listing, item selection, file dialogs and error notifications, each
 * taking a UriOps.FileOpsHandler as its first argument. The class holds no fields, so no call
 * order is needed.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.app.Notification;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;
import filesource.FileEntry;

import java.util.Comparator;

public final class FileListHelpers {

    public static Comparator sortComparator(UriOps.FileOpsHandler fileOpsHandler) {
        // No comparator is ever returned, because every call throws the error that Debug.newError
        // builds.
        throw Debug.newError();
    }

    @Nullable
    public static FileEntry[] listFiles(final UriOps.FileOpsHandler fileOpsHandler, final Uri uri, final boolean recursive, final String displayName) throws Throwable {
        // Returns null whatever the arguments are, so callers must handle a null array, as the
        // @Nullable allows.
        return null;
    }

    public static void onItemSelected(UriOps.FileOpsHandler fileOpsHandler, FileEntry req) {
    }

    public static void showFileDialog(UriOps.FileOpsHandler fileOpsHandler, String name, Activity activity) {
    }

    @Nullable
    public static Notification buildErrorNotification(final UriOps.FileOpsHandler fileOpsHandler, Throwable e,
                                                      FileEntry entry) {
        return null;
    }

}
