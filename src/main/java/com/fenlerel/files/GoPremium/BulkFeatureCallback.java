/*
 * Bridges a feature-lookup callback to an in-app-finished listener. Both the error and result
 * paths notify the listener only when latch.complete(1) returns true, passing 6 on error and 0 on
 * success. The result path also returns the user's expiry time in milliseconds, or -1.
 */
package com.fenlerel.files.GoPremium;

import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;

import requests.RequestFlags;

import java.util.Date;

public final class BulkFeatureCallback implements ILogin.LoginCallbacks.FeaturesListener
{
    public final RequestFlags latch;
    public final InAppPurchaseApi.InAppFinishedListener listener;

    public BulkFeatureCallback(RequestFlags latch, InAppPurchaseApi.InAppFinishedListener listener)
    {
        this.latch = latch;
        this.listener = listener;
    }

    @Override
    public void onFeaturesError(ApiException error)
    {
        // The listener is told only when complete(1) returns true for this call, and a null
        // listener is skipped.
        if (this.latch.complete(1))
        {
            InAppPurchaseApi.InAppFinishedListener finishedListener = this.listener;
            if (finishedListener != null)
            {
                finishedListener.requestFinished(6);
            }
        }

    }

    @Override
    public long onFeaturesResult(Payments.BulkFeatureResult featuresResult)
    {
        if (this.latch.complete(1))
        {
            InAppPurchaseApi.InAppFinishedListener finishedListener = this.listener;
            if (finishedListener != null)
            {
                finishedListener.requestFinished(0);
            }
        }

        // The expiry is read whether or not the listener was notified above.
        Payments.FeaturesResult user = featuresResult.getUser();
        if (user != null)
        {
            Date expires = user.getExpires();
            if (expires != null)
            {
                return expires.getTime();
            }
        }
        // Reached when there is no user or the user has no expiry date.
        return -1L;
    }
}
