/*
 * Pairs a callback with a Uri so the delivery can be given to anything that runs a Runnable.
 */
package com.fenlerel.libfilemng;

import android.net.Uri;

public class UriCallbackRunner implements Runnable
{
    public final UriOps.UriResultCallback target;
    public final Uri uri;

    public UriCallbackRunner(UriOps.UriResultCallback target, Uri uri) {
        this.target = target;
        this.uri = uri;
    }

    @Override
    public void run() {
        target.onResult(uri);
    }
}
