/*
 * Receives the price catalog requested for one payment and passes the matching price to the
 * logger. The connection, retry and error callbacks do nothing, so a failed request logs nothing.
 */
package app.analytics;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.registration2.InAppPurchaseApi;

import app.premium.config.InAppConfig;

public final class PurchasePriceResolver implements InAppPurchaseApi.PurchaseFlowListener {
	public final Payments.PaymentIn payment;
	public final InAppPurchaseApi.PurchaseMarker purchaseCallback;

	public PurchasePriceResolver(Payments.PaymentIn payment, InAppPurchaseApi.PurchaseMarker purchaseCallback) {
		this.payment = payment;
		this.purchaseCallback = purchaseCallback;
	}

	@Override
	public final void onConnected() {
	}

	@Override
	public final void onRetry(long until) {
	}

	@Override
	public final void onError(int errorCode) {
	}

	/**
	 * The stored callback is cast to PurchaseEventLogger before use, so it must be one.
	 */
	@Override
	public final void onPricesLoaded(InAppPurchaseApi.PriceCatalog catalog) {
		InAppPurchaseApi.Price price;
		String rawSku = payment.getInAppItemId();
		// Checks run in order and the first match wins. Monthly and yearly SKUs get a null price,
		// and an unrecognized SKU is reported and dropped.
		if (InAppConfig.isExtendedSku(rawSku)) {
			price = catalog.fontsExtendedPrice;
		} else if (InAppConfig.isJapaneseSku(rawSku)) {
			price = catalog.fontsJapanesePrice;
		} else if (InAppConfig.isExtendedJapaneseSku(rawSku)) {
			price = catalog.fontsExtendedJapanesePrice;
		} else if (rawSku != null && rawSku.endsWith(".oneoff")) {
			price = catalog.oneTimePrice;
		} else if (InAppConfig.isMonthlySku(rawSku) || InAppConfig.isYearlySku(rawSku)) {
			price = null;
		} else {
			Debug.reportAssertCauseWith(new Exception(), payment.getInAppItemId() + " not recognized");
			return;
		}

		((PurchaseEventLogger) purchaseCallback).onPriceResolved(price);
	}
}
