/*
 * Forwards every PurchaseHandler method to a delegate and adds one thing: purchaseStarted records
 * that startPurchase was called. The cached purchase API lives in the delegate, because
 * ensurePurchaseApi, clearPurchaseApi and disconnect all forward; the wrapper's own inherited
 * purchaseApi field is not set by these overrides.
 */
package app.premium2;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.fenlerel.registration2.InAppPurchaseApi;

public final class WrappingPurchaseHandler extends PurchaseHandler {

    public final PurchaseHandler delegate;
    public boolean purchaseStarted = false;

    public WrappingPurchaseHandler(GoPremiumActivity host, PurchaseHandler delegate) {
        super(host);
        this.delegate = delegate;
    }

    @Override
    public void startPurchase(@NonNull InAppPurchaseApi.Price inAppItemId) {
        // Set before forwarding, so it stays true even if the delegate's startPurchase throws;
        // nothing here resets it.
        purchaseStarted = true;
        delegate.startPurchase(inAppItemId);
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void ensurePurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest sku_subscriptions) {
        // Forwarded rather than inherited, since the inherited version would cache into this
        // wrapper's field instead of the delegate's.
        delegate.ensurePurchaseApi(sku_subscriptions);
    }

    @Override
    public InAppPurchaseApi createPurchaseApi(InAppPurchaseApi.SubscriptionPriceRequest request) {
        return delegate.createPurchaseApi(request);
    }

    @Override
    public void clearPurchaseApi() {
        delegate.clearPurchaseApi();
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public String getDescription() {
        return delegate.getDescription();
    }

    @Override
    public void showBillingUnavailable() {
        delegate.showBillingUnavailable();
    }

    @Override
    public void onFlowState(int state) {
        delegate.onFlowState(state);
    }
}
