/*
 * Handles the confirm button of a restore-version dialog by asking the connect API to restore one
 * revision of a file. A click logs an analytics event, checks connectivity, then shows the
 * fragment's progress layout with restore text before sending the request. The pending call is
 * dispatched with a callback that, on error, hides the progress layout and picks a toast from the
 * connectivity state and the API error code. The listener reads the fragment's progressText and
 * progressLayout, so both must already exist when the dialog button is pressed.
 */
package com.fenlerel.libfilemng.fragment.versions;

import com.fenlerel.android.BaseApplication;
import android.content.DialogInterface;
import android.widget.Toast;

import app.async.LoggingThread;
import app.connect.ConnectApi;
import app.login.ApiCallback;
import app.login.ResultCallback;
import app.util.Md5Util;
import app.util.NetworkUtils;

import com.fenlerel.android.ui.ViewUtils;
import com.fenlerel.connect.client.common.BlockingApiCall;
import com.fenlerel.connect.common.files.FileResult;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;

import analytics2.Analytics;

public class RestoreVersionListener implements DialogInterface.OnClickListener {
    public final VersionsFragment fragment;
    public final FileEntry entry;

    public RestoreVersionListener(final VersionsFragment fragment, FileEntry entry) {
        this.fragment = fragment;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Analytics.createEvent(
                "event_drive_restore_version").sendMsEvent();

        // Offline clicks stop here, before the progress layout is shown, so nothing has to be
        // hidden again.
        if (!NetworkUtils.isConnected()) {
            Md5Util.showMessage(fragment.getContext(), 0, R.string.error_no_network, null);
            return;
        }

        fragment.progressText.setText(R.string.restore_version_progress_text);
        ViewUtils.setVisible(fragment.progressLayout);

        ConnectApi connectApi = BaseApplication.getLoginInstance().getConnectApi();

        if (connectApi == null) {
            return;
        }

        // The request names the entry's file id and the revision returned by getRevision(false).
        ResultCallback<FileResult> callback = connectApi.restoreRevision(entry.getFileId(), entry.getRevision(false));

        // Only onError touches the UI; it hides the progress layout before choosing which message
        // to show.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                new LoggingThread(() -> {
                }).start();
            }

            @Override
            public void onError(ApiException error) {
                ViewUtils.setGone(fragment.progressLayout);

                // Connectivity is tested before the error code, so a lost connection always wins;
                // for example a faeNoWriteAccess error while offline still shows error_no_network.
                if (!NetworkUtils.isConnected()) {
                    Toast.makeText(fragment.getContext(), R.string.error_no_network, Toast.LENGTH_SHORT).show();
                } else if (error.getApiErrorCode().equals(ApiErrorCode.faeNoWriteAccess)) {
                    Toast.makeText(fragment.getContext(), R.string.box_net_err_access_denied, Toast.LENGTH_SHORT).show();
                } else if (error.getApiErrorCode().equals(ApiErrorCode.faeOutOfStorage)) {
                    Toast.makeText(fragment.getContext(), R.string.not_enought_storage_for_temp_files_title, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(fragment.getContext(), R.string.version_restoring_fail_error_text, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // deliver the result of the call to the callback
        BlockingApiCall call = (BlockingApiCall) callback;
        // The cast requires restoreRevision to return a BlockingApiCall; CallbackTask pairs that
        // call with apiCallback and is handed to the call's own dispatcher.
        call.dispatcher.dispatch(new BlockingApiCall.CallbackTask(call, apiCallback));
    } //end onClick()
}
