package com.fenlerel.office;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * Told how an account upload ended: with the uri (and revision, when known) of the uploaded file,
 * with an error, or canceled.
 */
public interface UploadFileTaskListener {
    void onUploadSucceeded(Uri uri, @Nullable String revision);

    void onUploadFailed(Throwable error);

    void onUploadCanceled();

    /** The same as onUploadCanceled, under the name that some callers use. */
    default void onUploadCancelled() {
        onUploadCanceled();
    }
}
