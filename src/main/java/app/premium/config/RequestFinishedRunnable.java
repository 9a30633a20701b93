/*
 * Gives one result code to every callback waiting in GooglePlayInAppPurchases.pendingPurchases,
 * then empties that list.
 */
package app.premium.config;

import app.log.DebugLog;

import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

public final class RequestFinishedRunnable implements Runnable {
    public final int responseCode;

    public RequestFinishedRunnable(int responseCode) {
        this.responseCode = responseCode;
    }

    @Override
    public void run() {
        String log = "listener.requestFinished(" + responseCode + ") called";
        DebugLog.logLine(3, "GooglePlayInApp", log);

        // The list's lock is held across both the loop and the clear. Code that takes the same
        // lock cannot add a callback between them, so no callback is cleared without an answer.
        synchronized (GooglePlayInAppPurchases.pendingPurchases) {
            for (InAppPurchaseApi.IntResultCallback intCallback :
                    GooglePlayInAppPurchases.pendingPurchases) {
                intCallback.onResult(responseCode);
            }
            GooglePlayInAppPurchases.pendingPurchases.clear();
        }
    }

}
