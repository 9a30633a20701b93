/*
 * Dialog click handler that restores a chosen version of a cloud file entry. It logs an analytics
 * event and checks connectivity, then shows the fragment's progress layout. It then asks the
 * account's FilesApi to restore the entry's revision. On success the result is handed to a
 * RevisionRestoreTask on a BackgroundThread; on failure the progress layout is hidden and a toast
 * is chosen from the error code.
 */
package com.fenlerel.libfilemng.fragment.versions;

import android.content.DialogInterface;
import android.widget.Toast;

import app.cloud.api.CloudCallTask;
import app.concurrent.BackgroundThread;
import app.network.NetworkDialogs;
import app.network.NetworkUtils;
import app.prefs.ApiCallback;
import app.prefs.ResultToken;

import analytics2.Analytics;

import app.dispatch2.RevisionRestoreTask;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;

import files.api.FilesApi;

import filesource.FileEntry;

public final class RestoreVersionClickListener implements DialogInterface.OnClickListener {

    public final VersionsFragment fragment;
    public final FileEntry entry;

    public RestoreVersionClickListener(VersionsFragment fragment, FileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Analytics.createEvent("event_drive_restore_version").sendMsEvent();

        // When offline, only a dialog is shown; the progress views have not been shown yet at this
        // point.
        if (!NetworkUtils.isNetworkOnline()) {
            NetworkDialogs.showNoNetworkDialog(this.fragment.getContext());
            return;
        }

        fragment.progressText.setText(R.string.restore_version_progress_text);
        ViewUtils.show2(fragment.progressLayout);

        FilesApi fApi = BaseApplication.getLoginInstance().getAccountStorage();

        // With no account storage there is nothing to call, so the method stops here.
        if (fApi == null)
            return;

        // The cast requires entry to be an MSCloudListEntry; getRevision(false) supplies the
        // revision to restore.
        ResultToken<FileResult> taskToken = fApi.restoreRevision(entry.getId(), ((MSCloudListEntry) entry).getRevision(false));
        // The request is sent at the end of the method by enqueueing the token, cast to
        // CloudCallTask, with this callback.
        final ApiCallback<FileResult> callback = new ApiCallback<FileResult>() {

            @Override
            public void onSuccess(FileResult result) {
                final FileResult result2 = result;
                final FileEntry toSelect = entry;
                RevisionRestoreTask task = new RevisionRestoreTask(fragment, result2, toSelect);
                new BackgroundThread(task).start();
            }

            @Override
            public void onError(ApiException ex) {
                ViewUtils.hideGone(fragment.progressLayout);

                // The toast is chosen in this order: no network first, then no write access, then
                // out of storage, and otherwise a generic restore failure.
                if (!NetworkUtils.isNetworkOnline())
                    Toast.makeText(fragment.getContext(), R.string.error_no_network_short, Toast.LENGTH_SHORT).show();
                else if (ex.getApiErrorCode().equals(ApiErrorCode.faeNoWriteAccess))
                    Toast.makeText(fragment.getContext(), R.string.box_net_err_access_denied, Toast.LENGTH_SHORT).show();
                else if (ex.getApiErrorCode().equals(ApiErrorCode.faeOutOfStorage))
                    Toast.makeText(fragment.getContext(), R.string.not_enought_storage_for_temp_files_title, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(fragment.getContext(), R.string.version_restoring_fail_error_text, Toast.LENGTH_SHORT).show();
            }
        };
        ((CloudCallTask) (Object) taskToken).enqueue((ApiCallback) callback);
    }
}
