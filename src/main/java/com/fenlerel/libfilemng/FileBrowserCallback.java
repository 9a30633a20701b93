/*
 * Forwards the result of an API call to FileBrowserActivity. On success the result is cast to
 * LinkOpener.OpenLinkRequest and applied as a share result; on error a message is shown only for a
 * non-null error. updatePopups is called on both paths with false as its first argument, and its
 * second argument is true only on success.
 */
package com.fenlerel.libfilemng;

import com.fenlerel.connect.common.io.ApiException;

import app.prefs.ApiCallback;
import crashreport.ErrorDialogs;

public final class FileBrowserCallback implements ApiCallback {
    public final FileBrowserActivity activity;

    @Override public final void onError(ApiException apiError) {
        activity.updatePopups(false, false);

        if (apiError != null) {
            activity.showMessage(ErrorDialogs.getErrorMessage(apiError, null, null), null, null);
        }
    }

    @Override public final void onSuccess(Object result) {
        // Precondition: the result must be an OpenLinkRequest, or the cast throws
        // ClassCastException.
        LinkOpener.OpenLinkRequest request = (LinkOpener.OpenLinkRequest) result;
        activity.applyShareResult(request);
        // On success the popups are updated after the share result is applied; on error they are
        // updated before the message is shown.
        activity.updatePopups(false, true);
    }

    public FileBrowserCallback(FileBrowserActivity activity) {
        this.activity = activity;
    }
}
