package app.premium.config;

import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d0_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.o0_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.p0_2;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzu;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives subscription details. With the "trialEligibility" tag on, it also requests product
 * details for productIds. It then hands both results to ProductDetailsListener, which finishes the
 * fetch.
 */
public final class SubscriptionDetailsListener implements o_2 {
    public final InAppPurchaseApi.PriceCatalog callback;
    public final String productId;
    public final InAppConfig loader;
    public final AtomicInteger pendingCount;
    public final InAppPurchaseApi.PurchaseFlowListener listener;
    public final long startTime;
    public final SubscriptionProduct product;
    public final ArrayList<String> productIds;
    public final c_2 billingClient;

    public SubscriptionDetailsListener(InAppPurchaseApi.PriceCatalog callback, String productId, InAppConfig loader, AtomicInteger pendingCount, InAppPurchaseApi.PurchaseFlowListener listener, long startTime, SubscriptionProduct product, ArrayList<String> productIds, c_2 billingClient) {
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
    public void b(g_2 responseCode,
                  List skuDetailsList) {
        // An error marks the catalog ready and still reaches finishFetch, like the success path.
        if (responseCode.a != 0) {
            callback.isReady = true;
            GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);
        } else {

            // The tag defaults to false, so without it prices come from the subscription details
            // alone.
            boolean trialEnabled = TagManager.getBoolean("trialEligibility", false);

            if (!trialEnabled) {
                GooglePlayInAppPurchases.buildPrices(skuDetailsList, callback, loader, null);
                GooglePlayInAppPurchases.finishFetch(pendingCount, callback, listener, startTime, product);
            } else {
                ArrayList<m_2.b_2> params = new ArrayList<>();
                // Every id is sent as type "subs". A null id throws IllegalArgumentException from
                // inside this callback.
                for (String productId : this.productIds) {
                    m_2.b_2.a_2 productBuilder = new m_2.b_2.a_2();

                    productBuilder.a = productId;
                    productBuilder.b = "subs";

                    if (productId == null) {
                        throw new IllegalArgumentException("Product id must be provided.");
                    }

                    params.add(new m_2.b_2(productBuilder));
                }

                final m_2.a_2 builder = new m_2.a_2();

                // An empty productIds throws, so at least one id must be supplied.
                if (params.isEmpty()) {
                    throw new IllegalArgumentException("Product list cannot be empty.");
                }
                // These flags mean "any inapp" and "any subs", and a mix of both throws. Every
                // entry above is "subs", so only the second flag gets set.
                boolean containsOnlyInappProducts = false;
                boolean containsOnlySubsProducts = false;
                for (m_2.b_2 params_ : params) {
                    containsOnlyInappProducts = containsOnlyInappProducts
                            || params_.b.equals("inapp");
                    containsOnlySubsProducts = containsOnlySubsProducts
                            || params_.b.equals("subs");
                }

                if (containsOnlyInappProducts && containsOnlySubsProducts) {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }

                builder.a = zzu.zzk(params);

                m_2 querySkuDetailsParams = new m_2(builder);
                final ProductDetailsListener listener_ = new ProductDetailsListener(skuDetailsList, callback, productId, loader, pendingCount, listener, startTime, product);

                final com.android.billingclient.api.d_2 billingClientImpl =
                        (com.android.billingclient.api.d_2) billingClient;

                // If the client is not ready or lacks product-details support, listener_ is called
                // at once with an error result and an empty list, so the fetch still completes.
                if (!billingClientImpl.b()) {
                    listener_.a(d0_2.l, new ArrayList());
                } else {
                    if (!billingClientImpl.p) {
                        zzb.zzo("BillingClient", "Querying product details is not supported.");
                        listener_.a(d0_2.q, new ArrayList());
                    } else {

                        // Query timeout in milliseconds: 30000 ms is 30 s.
                        long DEFAULT_TIMEOUT = 30000L;

                        // A null return means the query was not scheduled. listener_ then gets the
                        // client's result from i() and an empty list.
                        if (billingClientImpl.k(new o0_2(billingClientImpl, querySkuDetailsParams, listener_),
                                DEFAULT_TIMEOUT, new p0_2(listener_), billingClientImpl.g()) == null) {
                            listener_.a(billingClientImpl.i(), new ArrayList());
                        }
                    }

                }

            }
        }

    }

}
