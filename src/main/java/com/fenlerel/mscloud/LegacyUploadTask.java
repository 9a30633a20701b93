/*
 * Deprecated CloudUploadBase variant that shows progress through an AsyncProgressTask held in
 * task. The display name comes from the target uri. setTotalSize switches the dialog message to
 * the saving string and sets its maximum, and each byte count is then published as the current
 * value. getRevision is not overridden, so sources are read without a revision and their real size
 * is sent.
 */
package com.fenlerel.mscloud;

import android.net.Uri;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.office.UploadFileTaskListener;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import app.filesapi.StreamCreateListener;
import app.ui2.AsyncProgressTask;

@Deprecated
public final class LegacyUploadTask extends CloudUploadBase<AsyncProgressTask<Uri, Void>> {
    @Override
    public final String getDisplayName() {
        // Uses the target uri, not the source; the name drives the MIME lookup and the uploaded
        // file name.
        return MSCloudCommon.getNameFromUri(uri);
    }

    public LegacyUploadTask(MSCloudAccount account, 
            UploadFileTaskListener progressTarget, 
            StreamCreateListener uploadParams, Uri uri, 
            Files.DeduplicateStrategy deduplicateStrategy, String fileName, String hash, boolean overwrite, 
            String sourceId, StreamCreateResponse response, int titleResId) {
        super(account, progressTarget, uploadParams, uri, deduplicateStrategy, fileName, hash, overwrite, sourceId, response,
                titleResId);
    }

    @Override
    public final void setTotalSize(long totalSize) {
        // The resource id is set and the literal message is cleared, and both fields change before
        // the maximum is published.
        task.messageResId = R.string.ms_cloud_saving;
        task.message = null;

        task.publishMaxProgress(totalSize);
    }

    @Override
    public final void onUploadProgress(long progress, long total) {
        // total is ignored here because setTotalSize already published it as the maximum.
        task.publishProgressValue(progress);
    }
}
