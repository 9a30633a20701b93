/*
 * Billing-client callback for starting a subscription purchase. On failure it maps the result to
 * an integer code. Once connected, it picks the best available price object and queries existing
 * subscriptions, handing the outcome to PriceUpdateCallback together with the client, activity and
 * result callback.
 */
package com.fenlerel.registration2;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.premium.config.PriceUpdateCallback;
import app.premium.config.ResultListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

public final class SubsPurchaseCallback implements GooglePlayInAppPurchases.BillingClientCallback {
    public final InAppPurchaseApi.Price price;
    public final InAppPurchaseApi.IntResultCallback resultCallback;
    public final Activity activity;

    public SubsPurchaseCallback(InAppPurchaseApi.Price price, InAppPurchaseApi.IntResultCallback intResultCallback, Activity activity) {
        this.price = price;
        this.resultCallback = intResultCallback;
        this.activity = activity;
    }

    @Override
    public void onFailure(BillingResult result) {
        this.resultCallback.onResult(GooglePlayInAppPurchases.mapResponseCode(result));
    }

    @Override
    public void onReady(@NonNull BillingClient billingClient) {
        InAppPurchaseApi.Price price = this.price;
        // A price that has original JSON is used as is. Otherwise the cached price with the same
        // ID replaces it when one exists, and failing that the incomplete price is kept.
        if (!TextUtils.isEmpty(price.getOriginalJson())) {
            price = this.price;
        } else {
            InAppPurchaseApi.Price cachedPrice = GooglePlayInAppPurchases.getPriceFromCache2(this.price.getID());
            if (cachedPrice != null) {
                price = cachedPrice;
            }
        }
        billingClient.queryPurchasesAsync("subs", new ResultListener(this.resultCallback, new PriceUpdateCallback(this, price, billingClient, this.resultCallback, this.activity)));
    }
}
