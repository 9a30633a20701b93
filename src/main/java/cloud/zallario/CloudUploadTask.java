/*
 * Uploads one local item (an asset, a template file or a file entry) to a cloud account through
 * MSCloudFileProvider, optionally followed by a cached thumbnail, and reports progress and the
 * outcome. upload opens the first uri and adds its length to the thumbnail file's size. It wraps
 * the stream in a progress-notifying stream whose callbacks land in onProgress, then hands it to
 * uploadStream. onProgress folds both transfers into the shared uploadedBytes and totalBytes
 * fields before calling onUploadProgress. The outcome goes to the listener, while onUploadFinished
 * shows a dialog or toast only when there is no listener; task must be set before upload runs.
 */
package cloud.zallario;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Files;
import com.fenlerel.connect.common.files.StreamCreateResponse;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.io.ProgressNotificationInputStream;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;
import com.fenlerel.mscloud.MSCloudListEntry;
import com.fenlerel.office.Component;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import com.fenlerel.office.exceptions.RemoteFileNotFoundException;
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import app.accounts.AccountCallback;
import accounts.CloudUris;
import app.util2.AppUtils;
import app.util2.MimeTypes;
import app.concurrent.SafeTask;
import crashreport.ErrorDialogs;
import files.api.UploadCallback;
import filesource.FileEntry;
import app.offline.OfflineFileDatabase;
import app.offline.OfflineUtils;
import app.tagmanager.TagManager;
import app.util.FileUtils2;
import app.util.IoUtils;
import app.util.UploadHandle;

/**
 * T is the background task running the upload; its cancelled flag is polled during the upload and
 * exposed through isTransferCancelled.
 */
public abstract class CloudUploadTask<T extends SafeTask<Uri, Long, Void>> implements ProgressNotificationInputStream.ProgressListener, UploadHandle
{
    public final MSCloudAccount account2;
    /**
     * Key for the offline database's thumbnail lookup; when null, no thumbnail is measured or
     * uploaded.
     */
    public Uri cacheUri;
    /**
     * Set just before the thumbnail upload starts; from then on onProgress adds reported counts to
     * the total instead of replacing it.
     */
    public boolean cacheUsed;
    @StringRes
    public final int messageResId;
    /**
     * True while the thumbnail lookup has given 0 bytes; it makes onProgress hold back the last
     * stretch of progress.
     */
    public boolean needsCacheRefresh;
    public boolean useCache;
    /**
     * Source length plus thumbnail size; it can grow after the main upload when the thumbnail
     * turns up late.
     */
    public long totalBytes;
    public long uploadedBytes;
    public final Uri sourceUri;
    public final AccountCallback listener;
    public String contentType;
    public StreamCreateResponse createResponse;
    /**
     * Must be assigned before upload, which dereferences it after its try blocks as well as inside
     * them.
     */
    public T task;
    public final UploadCallback storage;
    public final String remoteParent;
    public final String remoteName;
    public final Files.DeduplicateStrategy dedupStrategy;
    /**
     * Last failure seen by upload; cleared when the task was cancelled, and read by
     * onUploadFinished.
     */
    public Throwable error;

    public CloudUploadTask(MSCloudAccount account, AccountCallback listener, UploadCallback storage,
                           Uri sourceUri, Files.DeduplicateStrategy dedupStrategy, String remoteParent,
                           String remoteName, @Nullable Uri cacheUri, boolean useCache, String contentType,
                           StreamCreateResponse createResponse, @StringRes int messageResId)
    {
        this.account2 = account;
        this.sourceUri = sourceUri;
        this.listener = listener;
        this.storage = storage;
        this.dedupStrategy = dedupStrategy;
        this.remoteParent = remoteParent;
        this.remoteName = remoteName;
        this.cacheUri = cacheUri;
        this.useCache = useCache;
        this.contentType = contentType;
        this.createResponse = createResponse;
        this.messageResId = messageResId;
        if (DebugFlags.MSCLOUD_LOGS.on)
        {
            Objects.toString(account);
            Objects.toString(sourceUri);
        }

    }

    /**
     * Only uris[0] is read. contentType1 drives the thumbnail rule and the mime fallback, while
     * the contentType field goes to uploadStream unchanged.
     */
    public final void upload(String contentType1, Uri... uris)
    {

        String targetName = getRemotePath();
        Uri parentUri = UriOps.getParentUri(sourceUri);
        Uri uri = null;
        String url = null;

        MSCloudFileProvider fileProvider;

        Component newFileComp = Component.byMimeType(contentType1);
        Uri statfsUri = CloudUris.statfsUri;
        // Empty tag keeps the flag true, "all" sets it false, otherwise it is true when the mime
        // type maps to no component or that component's flurryComponent is not listed.
        final String skipThumbUploadFor = TagManager.getStringOrDefault("skipThumbnailUploadFor", "");
        boolean skipThumbUpload = true;
        if (!TextUtils.isEmpty(skipThumbUploadFor))
        {
            if ("all".equals(skipThumbUploadFor))
                skipThumbUpload = false;
            else if (newFileComp == null)
            {
                skipThumbUpload = true;

            }
            else
            {
                skipThumbUpload = !skipThumbUploadFor.contains(newFileComp.flurryComponent);
            }
        }

        try
        {
            fileProvider = new MSCloudFileProvider(account2);
            boolean needsTry = true;
            // A successful pass clears needsTry and any exception breaks out, so the body runs
            // once.
            while (needsTry)
            {
                InputStream input = null;
                // the stream is closed on failure only once it is being read for the upload
                boolean closeOnError = false;
                try
                {
                    Uri uri2 = uris[0];

                    long length;
                    String contentPath = null;
                    if ("assets".equals(uri2.getScheme()))
                    {
                        String assetPath = uri2.toString().substring(9);
                        input = BaseApplication.get().getAssets().open(assetPath);
                        length = input.available();

                    }
                    else if ("cloud_template".equals(uri2.getScheme()))
                    {
                        String localPath = uri2.toString().substring(17);
                        input = new FileInputStream(localPath);
                        length = new File(localPath).length();
                    }
                    else
                    {
                        FileEntry entry1;
                        // content uris become a ContentEntry and others resolve through UriOps; an
                        // unresolved entry fails as RemoteFileNotFoundException for the remote
                        // path.
                        if (uri2.getScheme().equals("content"))
                            entry1 = new ContentEntry(uri2, false);
                        else
                            entry1 = UriOps.getEntry(uri2, null);
                        if (entry1 == null)
                            throw new RemoteFileNotFoundException(getRemotePath());

                        // The default getContentPath gives null; a subclass value is passed to
                        // openPreview.
                        contentPath = getContentPath(uri2);
                        input = entry1.openPreview(contentPath);
                        length = entry1.getDecryptedSize();
                    }

                    Uri cId = null;
                    if (cacheUri != null && skipThumbUpload)
                    {
                        cId = OfflineFileDatabase.getInstance().getThumbLocalUri(cacheUri);
                    }
                    // Size is 0 when no cached thumbnail exists yet; needsCacheRefresh then makes
                    // progress wait near the end.
                    long add = getFileSize(cId);
                    if (add == 0 && cacheUri != null && skipThumbUpload)
                        needsCacheRefresh = true;
                    // For example, a 4,000,000-byte file with a 50,000-byte thumbnail gives
                    // totalBytes 4,050,000, reported once through onTotalKnown.
                    totalBytes = length + add;
                    onTotalKnown(totalBytes);
                    // Returning here or after the upload skips every listener callback.
                    if (task.isCancelled())
                        return;
                    closeOnError = true;
                    input = new ProgressNotificationInputStream(input, this);

                    FileEntry entry = null;
                    // For example, a name with an unknown extension and a null contentType1 is
                    // sent as application/octet-stream.
                    String mimeType = MimeTypes.getMimeTypeForExtension(FileUtils2.getExtension(targetName));
                    if (mimeType == null)
                    {
                        if (contentType1 != null)
                            mimeType = contentType1;
                        else
                            mimeType = "application/octet-stream";
                    }

                    // Length is declared only when the whole entry is read; with a content path
                    // the provider gets -1.
                    long contentLength = -1;
                    if (contentPath == null)
                        contentLength = length;

                    entry = fileProvider.uploadStream(input, targetName, mimeType, contentLength, parentUri, storage, dedupStrategy,
                                                      remoteParent, remoteName, useCache, this.contentType, createResponse, null);
                    // Uri and head revision become the completion result and the target of the
                    // thumbnail upload.
                    Uri uri1 = ((MSCloudListEntry) entry).getUri();
                    uri = uri1;
                    url = ((MSCloudListEntry) entry).getHeadRevision();

                    // A thumbnail missing before the upload is looked up again, its size is added
                    // to the total, and progress is re-sent with the hold lifted.
                    if (cId == null && cacheUri != null && skipThumbUpload)
                    {
                        needsCacheRefresh = false;
                        cId = OfflineFileDatabase.getInstance().getThumbLocalUri(cacheUri);
                        add = getFileSize(cId);
                        totalBytes += add;
                        onProgress(uploadedBytes);
                    }
                    // cacheUsed is set first so the thumbnail's progress callbacks add onto the
                    // main file's count.
                    if (cId != null && skipThumbUpload)
                    {
                        cacheUsed = true;
                        OfflineUtils.uploadThumbnail(cId, uri1, url, this);
                    }
                    if (task.isCancelled())
                        return;
                    needsTry = false;
                }
                catch (Exception ex)
                {
                    if (closeOnError)
                        IoUtils.closeQuietly(input);
                    error = ex;
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            error = e;
        }
        ConcurrentHashMap<String, Uri> map = UriOps.uriCache;
        // Cancellation wins over an error: error is cleared and cancelAll is called; otherwise the
        // listener gets the failure or the uploaded uri and head revision.
        if (task.isCancelled())
        {
            error = null;
            if (listener != null)
                listener.cancelAll();
        }
        else if (error != null)
        {
            if (listener != null)
                listener.onFailure(error);
        }
        else if (listener != null)
            listener.onComplete(uri, url);
    }

    @Override
    public final void onProgress(long uploadedBytes)
    {
        // when we are using cache only the
        // second file will have progress
        if (cacheUsed)
            this.uploadedBytes += uploadedBytes;
        else
            this.uploadedBytes = uploadedBytes;

        // if we have cache - we reserve 15%
        // in this position will wait for cache to be uploaded
        if (needsCacheRefresh)
        {
            // For example, total 10,000,000 with 9,000,000 sent is 90% with 1,000,000 left, under
            // 1,048,576, so the update is dropped; 90,000,000 of 100,000,000 leaves 10,000,000 and
            // passes.
            double percent = (double) this.uploadedBytes / (double) totalBytes * 100d;
            long diff = totalBytes - this.uploadedBytes;
            if (percent > 85d && diff < 1048576L)
            {
                return;
            }
        }
        onUploadProgress(this.uploadedBytes, totalBytes);
    }

    /**
     * Returns 0 for a null uri, a missing file or any exception, so callers treat 0 as no
     * thumbnail.
     */
    public final long getFileSize(Uri uri)
    {
        if (uri == null)
            return 0;

        try
        {
            File f = new File(uri.getPath());
            if (f.exists())
                return f.length();
        }
        catch (Exception ignoring)
        {
            ignoring.printStackTrace();
        }
        return 0;
    }

    /**
     * Acts only with a current activity and no listener: a network error is shown as
     * NetworkNotAvailableException in the dialog, and success shows messageResId as a long toast.
     */
    public final void onUploadFinished(Void aVoid)
    {
        Activity context = BaseApplication.get().getCurrentActivity();
        if (context == null)
            return;
        if (error != null)
        {
            if (listener == null)
            {
                ErrorDialogs.showError(context, AppUtils.isNetworkError(error) ? new NetworkNotAvailableException() : error, null);
            }
            // else handled by listener
        }
        else
        {
            if (listener == null)
                Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final boolean isTransferCancelled()
    {
        return task.isCancelled();
    }

    /**
     * Used as the upload name, for its extension's mime type, and in the not-found error.
     */
    public abstract String getRemotePath();

    public String getContentPath(Uri itemUri) { return null; }

    /**
     * Called once per upload before any bytes are read, with the source plus thumbnail size.
     */
    public abstract void onTotalKnown(long totalBytes);

    /**
     * Receives the combined count from onProgress unless the near-end hold drops it.
     */
    public abstract void onUploadProgress(long uploaded, long total);
}
