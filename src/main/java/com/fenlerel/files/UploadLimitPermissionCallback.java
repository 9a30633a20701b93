/*
 * Receives the boolean result of a cloud permission check and posts it, together with the helper
 * and activity, to the main handler as an UploadLimitRunnable. The dialog is therefore built on
 * the main thread, whatever thread onResult runs on.
 */
package com.fenlerel.files;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.android.BaseApplication;

import accounts.CloudUris;

public final class UploadLimitPermissionCallback implements CloudUris.BooleanCallback {
    public final UploadLimitCopyHelper owner;
    public final AppCompatActivity activity;

    public UploadLimitPermissionCallback(final UploadLimitCopyHelper owner, final AppCompatActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean granted) {
        BaseApplication.mainHandler.post(new UploadLimitRunnable(this.owner, granted, this.activity));
    }
}
