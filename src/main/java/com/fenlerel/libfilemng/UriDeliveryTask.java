/*
 * Holds a callback and a uri and, when run, passes the uri to the callback's onResult.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

public final class UriDeliveryTask implements Runnable {
    public final UriOps.UriCallback callback;
    public final Uri uri;

    public UriDeliveryTask(final UriOps.UriCallback callback, final Uri uri) {
        this.callback = callback;
        this.uri = uri;
    }

    @Override
    public void run() {
        callback.onResult(uri);
    }
}
