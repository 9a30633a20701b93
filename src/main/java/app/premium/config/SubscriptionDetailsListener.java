/*
 * Receives store details for subscription products and fills the price catalog in one of two ways,
 * chosen by the "trialEligibility" tag manager flag. With the flag off, prices are built straight
 * from the details list and the fetch is closed through finishFetch. With it on, a second query
 * asks for subscription product details of every id in productIds, and ProductDetailsListener
 * takes over with the first list and all the fetch state. On a store error, the catalog is marked
 * ready and the fetch is closed at once.
 */
package app.premium.config;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class SubscriptionDetailsListener implements SkuDetailsResponseListener {
    public final InAppPurchaseApi.PriceCatalog callback;
    public final String productId;
    public final InAppConfig loader;
    public final AtomicInteger pendingCount;
    public final InAppPurchaseApi.PurchaseFlowListener listener;
    public final long startTime;
    public final SubscriptionProduct product;
    public final ArrayList<String> productIds;
    public final BillingClient billingClient;

    public SubscriptionDetailsListener(InAppPurchaseApi.PriceCatalog callback, String productId, InAppConfig loader, AtomicInteger pendingCount, InAppPurchaseApi.PurchaseFlowListener listener, long startTime, SubscriptionProduct product, ArrayList<String> productIds, BillingClient billingClient) {
        this.callback = callback;
        this.productId = productId;
        this.loader = loader;
        this.pendingCount = pendingCount;
        this.listener = listener;
        this.startTime = startTime;
        this.product = product;
        this.productIds = productIds;
        this.billingClient = billingClient;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
        // Closing the fetch here hands on the shared pending counter even when this query failed.
        if (responseCode.getResponseCode() != 0) {
            callback.isReady = true;
            GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);
        } else {

            // The flag defaults to false when the tag is absent, which selects the direct path.
            boolean trialEnabled = TagManager.getBoolean("trialEligibility", false);

            if (!trialEnabled) {
                GooglePlayInAppPurchases.buildPrices(skuDetailsList, callback, loader, null);
                GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);
            } else {
                ArrayList<QueryProductDetailsParams.Product> params = new ArrayList<>();
                // The loop variable hides the productId field. The field, not the loop value, is
                // what goes to ProductDetailsListener below.
                for (String productId : this.productIds) {
                    params.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType("subs")
                            .build());
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(params)
                        .build();
                // This path does not call finishFetch itself. The pending count and listener go to
                // ProductDetailsListener with the rest of the state.
                final ProductDetailsListener listener_ = new ProductDetailsListener(skuDetailsList, callback, productId, loader, pendingCount, listener, startTime, product);
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, listener_);
            }
        }
    }
}

