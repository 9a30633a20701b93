/*
 * Acts on the Uri produced for an entry chosen in the directory chooser, according to the
 * fragment's chooser mode. A null Uri ends the call, with a short toast only when showErrors is
 * set. In SaveAs mode the entry's base name goes into the file name field. In the picking and
 * browsing modes the entry goes either to the fragment's saveFile or to the host callbacks'
 * saveEntry, and the chooser is dismissed only when saveEntry returns true.
 */
package com.fenlerel.libfilemng.fragment.chooser;

import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.soldatra.R;

import app.util.FileUtils2;

import filesource.FileEntry;

public final class ChooserResultCallback implements UriOps.UriCallback {
    public final FileEntry entry;
    public final boolean showErrors;
    public final DirectoryChooserFragment fragment;

    public ChooserResultCallback(DirectoryChooserFragment fragment, boolean showErrors, FileEntry entry) {
        this.fragment = fragment;
        this.showErrors = showErrors;
        this.entry = entry;
    }

    @Override
    public final void onResult(@Nullable Uri uri) {
        if (uri == null) {
            if (showErrors) {
                Toast.makeText(BaseApplication.get(), R.string.dropbox_stderr, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (fragment.args.getChooserMode() == ChooserMode.SaveAs) {
            String name = entry.getName();
            String fn = FileUtils2.getBaseName(name);
            fragment.fileNameEdit.setText(fn);
        } else if (fragment.args.getChooserMode() == ChooserMode.PickFile || fragment.args.getChooserMode() ==
                ChooserMode.BrowseArchive || fragment.args.getChooserMode() == ChooserMode.BrowseFolder || fragment.args.getChooserMode().pickMultiple
                || fragment.args.getChooserMode() == ChooserMode.ShowVersions || fragment.args.getChooserMode() == ChooserMode.OpenFile
                || fragment.args.getChooserMode() == ChooserMode.PendingUploads) {
            DirectoryChooserFragment.ChooserCallbacks callbacks = fragment.getCallbacks();
            if (Debug.assertNot(callbacks == null)) {
                return;
            }

            // In this branch the source is the entry's own Uri, and the Uri passed to onResult is
            // not used.
            if (fragment.args.openFilesWithPerformSelect) {
                Uri srcFileUri = entry.getUri();
                Uri srcDirUri = fragment.currentFragment.getFolderUri();
                fragment.saveFile(srcDirUri, srcFileUri, entry, entry.getMimeType(), entry.getMimeTypeName(), entry.getName());
            } else {
                Uri parent = fragment.currentFragment.getFolderUri();
                // This branch passes the resolved Uri on, with the current folder as its parent.
                if (callbacks.saveEntry(parent, uri, entry, entry.getMimeType(), entry.getMimeTypeName(), entry.getName())) {
                    fragment.dismissAllowingStateLoss();
                }
            }
        } else {
            Debug.assertNow();
        }
    }
}
