/*
 * Runs a LegacyUploadTask's upload on a background AsyncProgressTask titled with the sign-in and
 * please-wait strings, then forwards cancellation and completion to that upload. The class does
 * not assign uploadTask.task, so the caller must set it before execution, or upload throws
 * NullPointerException when it polls for cancellation.
 */
package com.fenlerel.mscloud;

import android.net.Uri;

import app.ui2.AsyncProgressTask;

public final class FileUploadTask extends AsyncProgressTask<Uri, Void> {
    public final LegacyUploadTask uploadTask;
    public final String fileName;

    public FileUploadTask(LegacyUploadTask uploadTask, String fileName) {
        super(R.string.ms_cloud_sign_in_title, R.string.PleaseWait);
        this.uploadTask = uploadTask;
        this.fileName = fileName;
    }

    @Override
    public final Void runInBackground(Uri[] uris) {
        Uri uri = uris[0];
        // fileName is passed as documentType, the MIME fallback when the display name's extension
        // is unknown.
        uploadTask.upload(uri, fileName);
        return null;
    }

    @Override
    public final void onCancelled() {
        super.onCancelled();
        if (uploadTask.listener != null)
            uploadTask.listener.onUploadCanceled();
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs after the superclass teardown; it shows an error or toast only when the upload has
        // no listener.
        uploadTask.onUploadFinished();
    }
}
