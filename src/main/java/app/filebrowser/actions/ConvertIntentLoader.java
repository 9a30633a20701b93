/*
 * compute turns the intent's data URI into a ConversionRequest and returns it as the result, and
 * onPostExecute passes that request to FileOpener.openWithAutoConvert. compute picks the URI and
 * file entry, then fills the request's fields and a fresh extras Bundle. getData is dereferenced
 * without a null check, so the intent must carry data.
 */
package app.filebrowser.actions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.concurrent.ResultTask;
import filesource.FileEntry;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.ContentEntry;

/**
 * Builds an ConversionRequest from the intent's data during compute, then opens it with auto conversion
 * when the result arrives.
 */
public final class ConvertIntentLoader extends ResultTask {
    public final Intent intent;
    public final FileBrowserActivity activity;

    public ConvertIntentLoader(FileBrowserActivity activity2, Intent intent2) {
        super(true);
        this.activity = activity2;
        this.intent = intent2;
    }

    @Override
    public final Object compute() {
        Uri uri;
        FileEntry fileEntry;
        // A content URI is first resolved to an underlying file URI. If that gives null, the
        // original content URI is wrapped in a ContentEntry and kept as the URI.
        if("content".equals(this.intent.getData().getScheme())) {
            uri = UriOps.getFileFromContent(this.intent.getData());
            if(uri == null) {
                fileEntry = new ContentEntry(this.intent.getData(), false);
                uri = this.intent.getData();
            } else {
                fileEntry = UriOps.getEntry(uri, null);
            }
        } else {
            fileEntry = UriOps.getEntry(this.intent.getData(), null);
            uri = this.intent.getData();
        }

        ConversionRequest request = new ConversionRequest(uri, fileEntry, this.activity);
        request.entry = uri;
        request.fileEntry = fileEntry;
        // extension takes the MIME type name and mimeType takes the MIME type, both from whichever
        // fileEntry was chosen above.
        request.extension = fileEntry.getMimeTypeName();
        request.mimeType = fileEntry.getMimeType();
        request.activity = this.activity;
        (request.extras = new Bundle()).putBoolean("fromAutoConvert", this.intent.getBooleanExtra("fromAutoConvert", false));
        request.setName(UriOps.getFileName(uri));
        // the uri that the file is opened with (as RarBrivaRia's requests have it)
        request.setUri(UriOps.getShareableUri(uri, fileEntry, null));
        return request;
    }

    @Override
    public final void onPostExecute(Object result) {
        FileOpener.openWithAutoConvert(((ConversionRequest)result), true);
    }
}
