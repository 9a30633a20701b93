/*
 * Forwards each error reported through the file-manager callback to the crash-report dialogs.
 */
package app.media;

import android.net.Uri;

import java.util.Objects;

import app.filemanager.ErrorCallback;
import crashreport.ErrorDialogs;

public final class ErrorHandler implements ErrorCallback {
    public ErrorHandler(Uri resolvedUri) {

    }

    @Override
    public void onError(Throwable t) {
        ErrorDialogs.reportError(t);
    }
}
