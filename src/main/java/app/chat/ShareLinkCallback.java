/*
 * Handles the reply to a file-details request made to obtain a public share link. Both outcomes
 * first remove the pending timeout runnable from the main handler and then report to
 * PasteCallbacks. Success passes the link, which is also copied. Failure passes
 * NoInternetException for client errors, the original error otherwise, or a no-access error when
 * the file is not publicly shared.
 */
package app.chat;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.files.Details;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.office.chat.ShareLinkUtils;
import com.fenlerel.office.util.NoInternetException;

import app.callbacks.PasteCallbacks;
import app.prefs.ApiCallback;

public final class ShareLinkCallback implements ApiCallback {

    public final Runnable timeoutRunnable;
    /**
     * Always true from the single constructor, so every successful link is copied.
     */
    public final boolean showToast;
    public final PasteCallbacks callback;

    public ShareLinkCallback(Runnable timeoutRunnable, PasteCallbacks callback) {
        this.timeoutRunnable = timeoutRunnable;
        this.showToast = true;
        this.callback = callback;
    }

    @Override
    public final void onError(ApiException error) {
        // Removed first so the timeout cannot fire after a result has already arrived.
        BaseApplication.mainHandler.removeCallbacks(timeoutRunnable);
        if (error.getApiErrorCode() == ApiErrorCode.clientError) {
            NoInternetException ne = new NoInternetException();
            callback.onFailure(ne);
        } else {
            callback.onFailure(error);
        }
    }

    @Override
    public final void onSuccess(Object result) {
        Details details = (Details) result;
        BaseApplication.mainHandler.removeCallbacks(timeoutRunnable);
        // Details that come back without public sharing count as a failure, reported as a
        // no-access error even though the call itself succeeded.
        if (details.isPubliclyShared()) {
            String shareLink = details.getShareInfo().getPublicShareLink();
            if (showToast)
                ShareLinkUtils.copyLink(shareLink);
            callback.onSuccess(shareLink);
        } else {
            callback.onFailure(new ApiException(ApiErrorCode.faeNoAccessGranted));
        }
    }
}
