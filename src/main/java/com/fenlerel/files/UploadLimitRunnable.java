/*
 * Builds the upload-limit dialog on the main thread from the helper's item count, largest item
 * size and item list, and stores it on the helper.
 */
package com.fenlerel.files;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlerel.files.uploadlimit.UploadLimitDialogFragment;

public final class UploadLimitRunnable implements Runnable {
    public final UploadLimitCopyHelper owner;
    public final boolean granted;
    public final AppCompatActivity activity;

    @Override
    public void run() {
        UploadLimitCopyHelper owner = this.owner;
        boolean granted = this.granted;
        AppCompatActivity activity = this.activity;
        // When create returns null, no dialog will run, so notifyAll on the helper's monitor
        // releases any threads waiting on it. The dialog field is assigned even when the result is
        // null.
        if ((owner.uploadLimitDialog = UploadLimitDialogFragment.create(granted, owner.totalItemCount, owner, owner.largestItemSize, owner.uploadLimitItems, activity)) == null) {
            // no dialog to show, wake up whoever waits on the helper
            synchronized (owner) {
                owner.notifyAll();
            }
        }
    }

    public UploadLimitRunnable(final UploadLimitCopyHelper owner, final boolean granted, final AppCompatActivity activity) {
        this.owner = owner;
        this.granted = granted;
        this.activity = activity;
    }
}
