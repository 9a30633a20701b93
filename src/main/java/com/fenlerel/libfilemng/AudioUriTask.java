/*
 * Looks up a media Uri for the path of a given Uri and passes it to a callback. compute does the
 * lookup and returns a Uri or null. onPostExecute takes that result and calls the callback only
 * when a Uri was found.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

import app.concurrent.ResultTask;

public class AudioUriTask extends ResultTask {

    public final Uri uri;
    public final Boolean allowFallback;
    public final UriOps.UriResultCallback callback;


    public AudioUriTask(Uri uri, Boolean allowFallback, UriOps.UriResultCallback callback) {
        this.uri = uri;
        this.allowFallback = allowFallback;
        this.callback = callback;
    }

    @Override
    public Object compute() {
        Uri requestedUri = null;
        try {
            // Only the path part of uri is scanned, with the type string "audio" passed through
            // unchanged.
            requestedUri = UriOps.scanForMediaUri(uri.getPath(), allowFallback, "audio");
        } catch (Throwable t) {
            // a failed lookup leaves the result null
        }
        return requestedUri;
    }

    @Override
    public void onPostExecute(Object result) {
        // A null result fails instanceof, so a failed lookup never reaches the callback.
        if (result instanceof Uri) {
            Uri uri = (Uri) result;
            callback.onResult(uri);
        }
    }
}
