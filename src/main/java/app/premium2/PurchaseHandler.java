/*
 * Base for purchase strategies bound to a GoPremiumActivity host; subclasses supply the
 * InAppPurchaseApi, which is created lazily, cached in purchaseApi and dropped by clearPurchaseApi
 * so that the next ensurePurchaseApi builds a new one.
 */
package app.premium2;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenlerel.registration2.InAppPurchaseApi;

public abstract class PurchaseHandler {
    public GoPremiumActivity host;
    public InAppPurchaseApi purchaseApi = null;

    public PurchaseHandler(GoPremiumActivity host) {
        this.host = host;
    }

    public void onStart() {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Creates an api only when none is cached; a failure is printed and leaves purchaseApi null,
     * as does a null result, so the next call tries again.
     */
    public void ensurePurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest sku_subscriptions) {
        try {
            if (purchaseApi != null)
                return;
            purchaseApi = createPurchaseApi(sku_subscriptions);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public abstract InAppPurchaseApi createPurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest request);

    public void clearPurchaseApi() {
        purchaseApi = null;
    }

    /**
     * Acts on the cached api only and keeps the reference; clearPurchaseApi is what drops it.
     */
    public void disconnect() {
        InAppPurchaseApi api = purchaseApi;
        if (api != null)
            api.disconnect();
    }

    public String getDescription() {
        return "";
    }

    public void startPurchase(@NonNull InAppPurchaseApi.Price price) {
    }

    public abstract void showBillingUnavailable();

    public void onFlowState(int state) {
    }
}
