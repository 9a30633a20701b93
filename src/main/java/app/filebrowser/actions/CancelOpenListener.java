/*
 * Cancelling a dialog hands the stored request to FileOpener.retryAsAutoConvert, so a cancel
 * retries the open with auto-convert instead of dropping it.
 */
package app.filebrowser.actions;

import android.content.DialogInterface;

public final class CancelOpenListener implements DialogInterface.OnCancelListener {
    public final ConversionRequest request;

    public CancelOpenListener(ConversionRequest request) {
        this.request = request;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        FileOpener.retryAsAutoConvert(request);
    }
}
