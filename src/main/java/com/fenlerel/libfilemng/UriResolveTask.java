/*
 * Produces a shareable URI for a file entry and passes it to the callback in onPostExecute. When
 * the entry's MIME type is known, the source is a media URI and a ConversionRequest is given,
 * compute asks the entry for a proxy URI, stores it as the request's preview URI and shares that.
 * Otherwise it shares the source URI directly. The quotaExceeded flag, set by compute, is read by
 * onPostExecute to suppress the callback.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

import app.filebrowser.actions.ConversionRequest;
import com.fenlerel.office.exceptions.DownloadQuotaExceededException;
import app.concurrent.ResultTask;
import crashreport.ErrorDialogs;
import filesource.FileEntry;
import app.media.LocalMediaServer;

public final class UriResolveTask extends ResultTask {
    public final FileEntry entry;
    public final Uri sourceUri;
    public final ConversionRequest fileInfo;
    public final Throwable cause;
    public final UriOps.UriCallback callback;

    public UriResolveTask(
            FileEntry entry, Uri sourceUri, ConversionRequest fileInfo, Throwable cause,
            UriOps.UriCallback callback
    ) {
        this.entry = entry;
        this.sourceUri = sourceUri;
        this.fileInfo = fileInfo;
        this.cause = cause;
        this.callback = callback;
    }

    /**
     * Set only when getQuotaExceededUri throws DownloadQuotaExceededException. The error is
     * already reported by then, so onPostExecute skips the callback.
     */
    public boolean quotaExceeded;

    @Override
    public final Object compute() {
        // A null entry yields a null MIME type and takes the direct branch, so
        // entry.getMimeTypeName is never reached with a null entry.
        String mimeType = entry != null ? entry.getMimeType() : null;
        Uri result = null;
        // The proxy path needs a known MIME type, a media URI and an ConversionRequest to receive the
        // preview URI. Every other case shares the source URI directly.
        if (mimeType != null
                && LocalMediaServer.isMediaUri(sourceUri, mimeType, entry.getMimeTypeName())
                && fileInfo != null) {
            Uri proxyUri;
            try {
                proxyUri = entry.getQuotaExceededUri(cause);
            } catch (DownloadQuotaExceededException e) {
                ErrorDialogs.reportError(e);
                quotaExceeded = true;
                return result;
            }
            // The preview URI is written into the caller's request before sharing, so the request
            // carries the proxy rather than the source URI.
            fileInfo.previewUri = proxyUri;
            result = UriOps.getShareableUri(proxyUri, entry, null);
        } else {
            // The entry may be null here.
            result = UriOps.getShareableUri(sourceUri, entry, null);
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object o) {
        Uri result = (Uri) o;
        if (!quotaExceeded) {
            // Unlike the quota case, a null result still reaches the callback.
            callback.onResult(result);
        }
    }
}
