/*
 * Skips native billing: it shows toasts instead of payment flows, passes description and purchase
 * API creation to an optional delegate, and, when the mockFirebasePayments flag is on, records a
 * purchase built locally for the chosen item together with its tracking event.
 */
package app.premium2;

import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.analytics.OriginalPurchaseTracker;
import app.connect.login.FeatureFlags;

import java.util.HashMap;

public final class FakePurchaseHandler extends PurchaseHandler {
    @Nullable
    public PurchaseHandler delegate;
    public final boolean mockPayments;

    public FakePurchaseHandler(GoPremiumActivity host, @Nullable PurchaseHandler delegate) {
        super(host);
        this.delegate = delegate;
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing flag
        // (null) or any other value leaves mocking off.
        mockPayments = Boolean.parseBoolean(FeatureFlags.getString("mockFirebasePayments", null));
    }

    @Override
    public String getDescription() {
        PurchaseHandler delegate = this.delegate;
        // Example: a delegate described as "X" gives "Fake X"; with no delegate the result is
        // "Fake null".
        return "Fake " + (delegate == null ? "null" : delegate.getDescription());
    }

    @Override
    public InAppPurchaseApi createPurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest sku_subscriptions) {
        PurchaseHandler delegate = this.delegate;
        // Returns null without a delegate, so the inherited ensurePurchaseApi leaves purchaseApi
        // null.
        return delegate == null ? null : delegate.createPurchaseApi(sku_subscriptions);
    }

    @Override
    public void startPurchase(@NonNull InAppPurchaseApi.Price inAppItemId) {
        Toast.makeText(BaseApplication.get(), "startPurchaseOrUpgrade(" + inAppItemId.getID() + ") ignoreNativePayments = true !!!", Toast.LENGTH_LONG).show();
        // Example: item id "p1" gives payment id "FirebaseMock-p1" with an empty payload. A new
        // PremiumTapped is stored on the host only when the host has a screenShown record;
        // otherwise the error is reported and the purchase is recorded with no tap. Any failure
        // inside the try goes to Debug.assertCause instead of reaching the caller.
        if (mockPayments) {
            host.trackScreenShown();
            try {
                final String id = inAppItemId.getID();
                final Payments.PaymentIn paymentIn = new Payments.PaymentIn();
                paymentIn.setInAppItemId(id);
                paymentIn.setId("FirebaseMock-" + paymentIn.getInAppItemId());
                paymentIn.setPayload(new HashMap<String, String>());
                PremiumScreenShown screenShown = host.screenShown;
                PremiumTapped tapped;
                if (screenShown == null) {
                    Debug.reportError("premiumScreenShown == null");
                    tapped = null;
                } else {
                    host.tapped = new PremiumTapped(screenShown);
                    host.tapped.setInAppProductId(paymentIn.getInAppItemId());
                    host.tapped.setPriceInfo(inAppItemId);
                    host.tapped.track();
                    tapped = host.tapped;
                }
                OriginalPurchaseTracker.recordPurchase(paymentIn, tapped);
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        }
    }

    /**
     * Nothing to handle here, since no native activity flow is started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void showBillingUnavailable() {
        Toast.makeText(BaseApplication.get(), "startBillingUnavailableResolution ignoreNativePayments = true !!!", Toast.LENGTH_LONG).show();
    }
}
