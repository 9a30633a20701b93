/*
 * Shared cloud upload flow: it opens the source Uri as a stream, wraps it to report bytes read,
 * builds an UploadRequest, and sends it through MSCloudFileOps into the folder of the stored
 * target uri. Subclasses supply the display name, an optional source revision and the way size and
 * progress are shown. They must also assign task, which upload and isTransferCancelled poll for
 * cancellation. upload runs on a worker thread and records any failure in error. Unless it returns
 * early on cancellation, it then reports one outcome (canceled, failed or succeeded) to the
 * listener and test hooks, and onUploadFinished later covers the no-listener case on the current
 * activity.
 */
package com.fenlerel.mscloud;

import com.fenlerel.android.BaseApplication;
import android.app.Activity;
import android.net.Uri;

import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.office.UploadFileTaskListener;
import com.fenlerel.office.exceptions.ExceptionUtils;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.MSCloudCommon;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;
import com.fenlerel.office.util.SystemUtils;
import com.fenlerel.threads.SafeAsyncTask;
import app.util.FileUtils2;
import com.fenlerel.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;

import app.filesapi.StreamCreateListener;
import app.filesapi.UploadRequest;
import app.support2.CancelableTask;
import app.utils2.MimeTypes;

public abstract class CloudUploadBase<T extends SafeAsyncTask<Uri, Long, Void>> implements ProgressNotificationInputStream.ProgressListener, CancelableTask {

    public final MSCloudAccount account;
    public final Uri uri;
    public final UploadFileTaskListener listener;
    public final StreamCreateListener uploadParams;
    public final Files.DeduplicateStrategy deduplicateStrategy;
    public final String fileName;
    /**
     * Holds the constructor's hash argument; it is sent as the request's contentHash.
     */
    public final String revisionName;
    public final boolean overwrite;
    /**
     * Sent as the request's revision field.
     */
    public final String sourceId;
    public final StreamCreateResponse response;
    /**
     * Shown as a long toast after a successful upload when there is no listener.
     */
    @StringRes
    public final int titleResId;

    /**
     * Must be set before upload or isTransferCancelled is called; a null task throws NullPointerException
     * there.
     */
    public T task;

    public CloudUploadBase(MSCloudAccount account, UploadFileTaskListener listener, StreamCreateListener uploadParams, Uri uri,
            Files.DeduplicateStrategy deduplicateStrategy, String fileName, String hash, boolean overwrite, String sourceId, StreamCreateResponse response,
            @StringRes int titleResId) {
        this.account = account;
        this.uri = uri;
        this.listener = listener;
        this.uploadParams = uploadParams;
        this.deduplicateStrategy = deduplicateStrategy;
        this.fileName = fileName;
        this.revisionName = hash;
        this.overwrite = overwrite;
        this.sourceId = sourceId;
        this.response = response;
        this.titleResId = titleResId;

        if (DebugFlags.MSCLOUD_LOGS.on) {
            Objects.toString(account);
            Objects.toString(uri);
        }
    }

    /**
     * Byte count of the source currently being uploaded; upload sets it and onProgress pairs every
     * reported count with it.
     */
    public long size;
    /**
     * Set by upload on any Throwable and cleared when the task was cancelled; onUploadFinished
     * reads it.
     */
    public Throwable error;

    public abstract void setTotalSize(long totalSize);

    @Override
    public final void onProgress(long uploaded) {
        // Bridges the stream's byte callback to the subclass, supplying the total that the stream
        // does not know.
        onUploadProgress(uploaded, size);
    }

    public abstract void onUploadProgress(long progress, long total);

    public final void onUploadFinished() {
        Activity a = BaseApplication.get().getCurrentActivity();
        // Without a visible activity, no error or toast is shown.
        if (a == null)
            return;

        Throwable error = this.error;
        if (error != null) {
            // With a listener, upload has already delivered the failure through onUploadFailed, so
            // nothing is shown here.
            if (listener == null) {
                // Network failures are replaced by NetworkNotAvailableException before being
                // displayed.
                if (SystemUtils.isNetworkError(error))
                    error = new NetworkNotAvailableException();
                ExceptionUtils.showError(a, error, null);
            }
        } else {
            if (listener == null) {
                BaseApplication.showLongToast(titleResId);
            }
        }
    }

    @WorkerThread
    public final void upload(Uri uri, String documentType) {
        Uri updatedUri = null;
        String revision = null;

        String displayName = getDisplayName();
        // The field uri is the upload target, not the source parameter; the parent folder and
        // parentId both come from it.
        Uri templateUri = this.uri;
        Uri parentUri = UriOps.getParentUri(templateUri);

        try {
            MSCloudFileOps fops = new MSCloudFileOps(account);

            // The body runs once; each return below leaves upload entirely and skips the outcome
            // reporting at the end.
            do {
                InputStream is;
                long size;

                if ("assets".equals(uri.getScheme())) {
                    String assetPath = uri.toString().substring(9);
                    is = BaseApplication.get().getAssets().open(assetPath);
                    // The size comes from available(), the byte count readable without blocking.
                    size = is.available();
                } else if ("cloud_template".equals(uri.getScheme())) {
                    String templatePath = uri.toString().substring(17);
                    is = new FileInputStream(templatePath);
                    size = new File(templatePath).length();
                } else {
                    FileEntry entry;
                    if ("content".equals(uri.getScheme())) {
                        entry = new ContentEntry(uri);
                    } else {
                        entry = UriOps.createEntry(uri, null);
                    }
                    if (entry == null)
                        throw new RemoteFileNotFoundException(getDisplayName());
                    // A source revision is looked up only for entry-backed URIs; the base returns
                    // null, and CloudRevisionUploadTask returns one for cloud URIs.
                    revision = getRevision(uri);
                    is = entry.getContentStream(revision);
                    size = entry.getSize();
                }

                this.size = size;

                setTotalSize(size);
                if (task.isCancelled())
                    return;
                try {
                    is = new ProgressNotificationInputStream(is, this);
                    String mimeType = MimeTypes.lookupMimeType(FileUtils2.getExtension(displayName));
                    // The fallback is application/octet-stream unless the caller passed a
                    // documentType.
                    if (mimeType == null) {
                        mimeType = "application/octet-stream";
                        if (documentType != null)
                            mimeType = documentType;
                    }
                    if (revision != null)
                        size = -1;
                    UploadRequest info = MSCloudFileOps.buildUploadInfo(is, mimeType, size, fileName);
                    info.fileName = displayName;
                    info.callback = uploadParams;
                    info.deduplicateStrategy = deduplicateStrategy;
                    info.contentHash = revisionName;
                    info.overwrite = overwrite;
                    info.revision = sourceId;
                    info.response = response;
                    // The parent id is taken from the target uri, not from the source.
                    info.parentId = MSCloudCommon.getFileId(templateUri, true);

                    MSCloudListEntry newEntry = fops.uploadEntry(info, parentUri);
                    updatedUri = newEntry.getUri();
                    // The revision is replaced by the uploaded entry's head revision, which is
                    // what success reports.
                    revision = newEntry.getHeadRevision();
                } catch (Exception e) {
                    // The stream is closed quietly on failure and the exception is rethrown, so
                    // the outer catch stores it in error.
                    StreamUtils.closeQuietlyAllowingDataLoss(is);
                    throw e;
                }
                if (task.isCancelled())
                    return;
            } while (false);
        } catch (Throwable e) {
            this.error = e;
        }

        UriOps.ITestHooks hooks = UriOps.testHooks;
        // Cancellation takes precedence over any recorded error, and error is cleared so
        // onUploadFinished shows nothing.
        if (task.isCancelled()) {
            this.error = null;
            if (listener != null) {
                listener.onUploadCanceled();
            }
            if (hooks != null)
                hooks.onUploadOfNewRevisionCanceled();
        } else if (this.error != null) {
            if (listener != null) {
                listener.onUploadFailed(this.error);
            }
            if (hooks != null)
                hooks.onUploadOfNewRevisionFailed(this.error);
        } else {
            if (listener != null) {
                listener.onUploadSucceeded(updatedUri, revision);
            }
            if (hooks != null)
                hooks.onUploadOfNewRevisionFinished(updatedUri, revision);
        }

    }

    /**
     * Default: no source revision, so getContentStream receives null and the real size is sent.
     */
    public String getRevision(Uri uri) {
        return null;
    }

    @Override
    public final boolean isTransferCancelled() {
        return task.isCancelled();
    }

    public abstract String getDisplayName();
}
