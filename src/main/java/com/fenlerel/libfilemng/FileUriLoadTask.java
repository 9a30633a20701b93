/*
 * Looks up a media-store URI for the path of the given URI and hands it to the callback in
 * onPostExecute. If the lookup returns null or throws, the callback is never called.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

import app.concurrent.ResultTask;

public final class FileUriLoadTask extends ResultTask {
    public final Uri uri;
    public final Boolean force;
    public final UriOps.UriCallback callback;

    public FileUriLoadTask(Uri uri, UriOps.UriCallback callback) {
        this.uri = uri;
        // This constructor always leaves force null, so getMediaUriForPath always receives null
        // for it.
        force = null;
        this.callback = callback;
    }

    @Override
    public final Object compute() {
        Uri result = null;
        // Any Throwable from the lookup is swallowed and leaves result null.
        try {
            result = UriOps.getMediaUriForPath(uri.getPath(), force);
        } catch (Throwable ignored) {}
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        final Uri insertionUri = (Uri) result;
        if (insertionUri != null)
            callback.onResult(insertionUri);
    }
}
