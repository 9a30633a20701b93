package app.premium.config;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Second step of a subscription price fetch with trial eligibility: the prices are built from the
 * subscription details together with the product details (their free-trial offers), then the
 * fetch is finished. Without product details the prices are built as without the trial check.
 */
public final class ProductDetailsListener implements ProductDetailsResponseListener {
    public final List<SkuDetails> skuDetailsList;
    public final InAppPurchaseApi.PriceCatalog callback;
    public final String productId;
    public final InAppConfig loader;
    public final AtomicInteger pendingCount;
    public final InAppPurchaseApi.PurchaseFlowListener listener;
    public final long startTime;
    public final SubscriptionProduct product;

    public ProductDetailsListener(List<SkuDetails> skuDetailsList, InAppPurchaseApi.PriceCatalog callback, String productId, InAppConfig loader,
            AtomicInteger pendingCount, InAppPurchaseApi.PurchaseFlowListener listener, long startTime, SubscriptionProduct product) {
        this.skuDetailsList = skuDetailsList;
        this.callback = callback;
        this.productId = productId;
        this.loader = loader;
        this.pendingCount = pendingCount;
        this.listener = listener;
        this.startTime = startTime;
        this.product = product;
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
        GooglePlayInAppPurchases.buildPrices(skuDetailsList, callback, loader,
                billingResult.getResponseCode() == 0 ? productDetailsList : null);
        GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);
    }
}
