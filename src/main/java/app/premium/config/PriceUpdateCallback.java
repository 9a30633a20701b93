/*
 * Holds the activity, subscription purchase callback, price, billing client and result callback
 * for one purchase step. They are final fields set once in the constructor. The class has no logic
 * of its own and implements InAppPurchaseReflection.TypeMarker.
 */
package app.premium.config;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.InAppPurchaseReflection;
import com.fenlerel.registration2.SubsPurchaseCallback;

public final class PriceUpdateCallback implements InAppPurchaseReflection.TypeMarker {
    public final Activity activity;
    public final SubsPurchaseCallback registration;
    public final InAppPurchaseApi.Price price;
    public final BillingClient billingClient;
    public final InAppPurchaseApi.IntResultCallback callback;

    /**
     * The constructor takes the activity as its last argument, unlike the field order above.
     */
    public PriceUpdateCallback(SubsPurchaseCallback registration, InAppPurchaseApi.Price price, BillingClient billingClient, InAppPurchaseApi.IntResultCallback callback, Activity activity) {
        this.registration = registration;
        this.price = price;
        this.billingClient = billingClient;
        this.callback = callback;
        this.activity = activity;
    }
}
