package app.premium;

import app.util.FlagTracker;
import com.fenlerel.registration2.InAppPurchaseApi;

/**
 * Wraps an {@link InAppPurchaseApi.IntResultCallback} so that it is only called
 * when marking flag 0 of the given {@link FlagTracker} reports all flags as set.
 */
public final class FlaggedPurchaseListener implements InAppPurchaseApi.IntResultCallback {
    public FlaggedPurchaseListener(FlagTracker flags, InAppPurchaseApi.IntResultCallback delegate) {
        this.flags = flags;
        this.delegate = delegate;
    }

    @Override
    public void onResult(int result) {
        // Flag 0 is marked on every result, even when the delegate is null, so the tracker
        // advances either way.
        boolean markAndCheckAllSet = flags.markAndCheckAllSet(0);

        // Results arriving while the check is false are dropped, not queued for later.
        if (markAndCheckAllSet && (delegate != null)) {
            delegate.onResult(result);
        }
    }

    public final FlagTracker flags;
    public final InAppPurchaseApi.IntResultCallback delegate;
}
