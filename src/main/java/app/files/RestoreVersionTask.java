/*
 * Runs once a version restore finishes. It hides the versions fragment's progress layout, then
 * either opens the restored file or asks the fragment to refresh, depending on
 * shouldOpenRestoredVersion. The constructor captures the callback, the restored version's entry,
 * the restore result and the current entry, and run reads them into locals. When the file opens,
 * the extras carry a restore toast flag and snackbar text for the opened screen.
 */
package app.files;

import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.versions.RestoreVersionClickListener;
import com.fenlerel.libfilemng.fragment.versions.VersionsFragment;
import com.fenlerel.soldatra.R;

import accounts.CloudUris;

import app.filebrowser.actions.FileOpener;
import app.filebrowser.actions.ConversionRequest;

import filesource.FileEntry;

public final class RestoreVersionTask implements Runnable {
    public final FileEntry currentEntry;
    public final RestoreVersionClickListener.Callback revisionCallback;
    public final FileResult restoredRevision;
    public final FileEntry versionEntry;

    /**
     * Argument order is callback, version entry, restore result, current entry.
     */
    public RestoreVersionTask(RestoreVersionClickListener.Callback callback, FileEntry fileEntry, FileResult fileResult, FileEntry fileEntry2) {
        this.revisionCallback = callback;
        this.versionEntry = fileEntry;
        this.restoredRevision = fileResult;
        this.currentEntry = fileEntry2;
    }

    @Override
    public final void run() {
        RestoreVersionClickListener.Callback callback = this.revisionCallback;
        FileEntry fileEntry = this.versionEntry;
        FileResult fileResult = this.restoredRevision;
        FileEntry fileEntry2 = this.currentEntry;
        // The progress layout is hidden in both branches, before the choice is made.
        ViewUtils.hideGone(callback.owner.fragment.progressLayout);
        VersionsFragment versionsFragment = callback.owner.fragment;
        if (versionsFragment.shouldOpenRestoredVersion) {
            // The URI pairs the version entry's URI with the result's head revision, then is made
            // shareable for opening.
            Uri uri = UriOps.getShareableUri(CloudUris.withSuffix(fileEntry.getUri(), fileResult.getHeadRevision()), fileEntry, null);
            Bundle bundle = androidx.core.os.BundleKt.bundleOf(new kotlin.Pair<>("extra_show_toast_revision_restored", true));
            // The snackbar text takes the current entry's count as its number.
            bundle.putString("extra_version_restored_snackbar_text", versionsFragment.getString(R.string.restore_successful_snackbar_text, Integer.valueOf(fileEntry2.getCount())));
            ConversionRequest request = new ConversionRequest(uri);
            request.mimeType = fileEntry.getMimeType();
            request.extension = fileEntry.getMimeTypeName();
            request.parentUri = fileEntry.getContentUri();
            request.name = fileEntry.getName();
            request.entry = fileEntry.getUri();
            request.fileEntry = fileEntry;
            request.activity = versionsFragment.getActivity();
            request.extras = bundle;
            // All file details come from the version entry; returning here skips the list refresh
            // when the file is opened.
            FileOpener.openFile(request);
            return;
        }
        // Without opening, the fragment refreshes so the list shows the new head revision.
        versionsFragment.scheduleRefresh();
    }
}
