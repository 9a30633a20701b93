/*
 * Handles the confirm button of a restore-version dialog. It logs an analytics event and checks
 * connectivity, then shows a status and progress view in the owning fragment and asks the files
 * API to restore the entry's revision. The request is queued asynchronously. On success, the
 * returned file result and the entry go to a task run on a background thread. On error, the
 * progress view is hidden and a toast message is chosen by connectivity and API error code.
 */
package com.fenlerel.libfilemng.fragment.versions;

import com.fenlerel.android.BaseApplication;
import accountlistener.ApiCallback;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import connect.client.FilesRequests;
import app.dispatch2.RevisionRestoreTask;
import app.filesapi.FilesApi;
import com.fenlerel.android.ui.ViewUtils;

import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.libfilemng.R;
import com.fenlerel.office.analytics.Analytics2;
import filesource.FileEntry;
import app.concurrent.BackgroundThread;
import com.fenlerel.util.net.NetworkMessages;
import com.fenlerel.util.net.NetworkStatus;

public final class VersionsRestoreListener implements DialogInterface.OnClickListener
{
    public final VersionsFragment fragment;
    public final FileEntry entry;

    public VersionsRestoreListener(VersionsFragment fragment, FileEntry entry)
    {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        Analytics2.event("event_drive_restore_version").send();
        // When offline, only the network dialog is shown, so no progress view is made visible and
        // nothing needs hiding later.
        if (!NetworkStatus.isConnected())
        {
            NetworkMessages.showMessageDialog(fragment.getContext());
            return;
        }

        fragment.statusText.setText(R.string.file_browser_restoring_version);
        ViewUtils.setVisible(fragment.progressView2);
        FilesApi api = BaseApplication.getLoginInstance().getFilesApi();
        if (api == null)
            return;
        FileId fileId = entry.getFileId();
        String revisionId = entry.getRevision(false);
        // The restore is set up on the files object first, and the call from newCall is then
        // enqueued so its outcome arrives in the callback below.
        FilesRequests requests = (FilesRequests) api;
        requests.getFiles().restoreRevision(fileId, revisionId);
        requests.newCall().enqueue(new ApiCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                FileResult fileResult = (FileResult) result;
                // The task receives this callback itself, the server's file result and the entry
                // whose revision was restored.
                RevisionRestoreTask r = new RevisionRestoreTask(this, fileResult, entry);
                new BackgroundThread(r).start();
            }

            @Override
            public void onError(@NonNull ApiException e)
            {
                ViewUtils.setGone(fragment.progressView2);
                // Connectivity is tested first, so a lost connection yields its own message even
                // when the error code is write access or storage.
                if (!NetworkStatus.isConnected())
                    BaseApplication.showShortToast(R.string.cannot_process_previous_request_error);
                else if (e.getApiErrorCode().equals(ApiErrorCode.faeNoWriteAccess))
                    BaseApplication.showShortToast(R.string.error_no_write_permission);
                else if (e.getApiErrorCode().equals(ApiErrorCode.faeOutOfStorage))
                    BaseApplication.showShortToast(R.string.msg_diskfull_error);
                else
                    BaseApplication.showShortToast(R.string.revisions_operation_failed);
            }
        });
    }
}
