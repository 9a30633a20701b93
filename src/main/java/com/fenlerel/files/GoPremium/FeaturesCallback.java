/*
 * Turns the result of a bulk feature lookup into an integer result code. The error path and the
 * success path each call `markAndCheckAllSet(1)` on the shared `FlagTracker`. Only when that call
 * returns true is the optional callback told 6 for an error or 0 for success. The success path
 * also returns the user's expiry time.
 */
package com.fenlerel.files.GoPremium;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.Date;

import app.util.FlagTracker;

public final class FeaturesCallback implements ILogin.LoginCallbacks.BulkFeatureCallback
{
    public final FlagTracker listener;
    public final InAppPurchaseApi.IntResultCallback callback;

    public FeaturesCallback(FlagTracker listener, InAppPurchaseApi.IntResultCallback callback)
    {
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void onError(ApiException ex)
    {
        if (listener.markAndCheckAllSet(1))
        {
            if (callback != null)
            {
                callback.onResult(6);
            }

        }
    }

    @Override
    public long getFeatureResult(Payments.BulkFeatureResult featuresResult)
    {
        if (listener.markAndCheckAllSet(1))
        {
            if (callback != null)
            {
                callback.onResult(0);
            }

        }

        // Stays -1 when the result has no user or the user has no expiry date; otherwise
        // `Date.getTime` gives milliseconds since the epoch.
        long expires = -1;
        Payments.FeaturesResult user = featuresResult.getUser();
        if (user != null)
        {
            Date expiresObj = user.getExpires();
            if (expiresObj != null)
                expires = expiresObj.getTime();
        }
        return expires;
    }
}
