/*
 * Logs analytics for one purchased payment once its price is known. onPriceResolved is called
 * directly with a cached price, or later by PurchasePriceResolver. It always reports a client
 * purchase to AppsFlyer. With a price and analytics enabled, it also sends a detailed purchase
 * event, starts a token login whose success PremiumEmailCallback logs, and sends trial or no-trial
 * events.
 */
package app.analytics;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.login.ILogin;
import com.fenlerel.registration2.InAppPurchaseApi;

import java.util.HashMap;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.util2.AppUtils;

public final class PurchaseEventLogger implements InAppPurchaseApi.PurchaseMarker {
	public final Payments.PaymentIn payment;

	public PurchaseEventLogger(Payments.PaymentIn payment) {
		this.payment = payment;
	}

	public final void onPriceResolved(@Nullable InAppPurchaseApi.Price price) {
		String productID = payment.getInAppItemId();

		HashMap<String, Object> eventValues = new HashMap<>();
		eventValues.put("af_content_id", productID);
		AppsFlyerLib.getInstance().logEvent(BaseApplication.get(), "af_purchase_client", eventValues);
		// A null price, which the resolver passes for monthly or yearly SKUs, stops here after the
		// AppsFlyer event.
		if (price == null) {
			return;
		}
		if (Analytics.isEnabled()) {
			AnalyticsEvent inAppPurchase = Analytics.createEvent("in_app_purchase_custom2");
			inAppPurchase.putParam("product_id", payment.getInAppItemId());

			inAppPurchase.putParam("currency", price.getCurrency());
			inAppPurchase.putParam("trial_period", String.valueOf(price.getFreeTrialPeriod()));
			inAppPurchase.putParam("order_id", payment.getId());
			inAppPurchase.putParam("subscription",
					(price.isMonthly() || price.isYearly()) ?
					1 : 0);
			inAppPurchase.putParam("quantity", 1);

			Double discountedPriceValue = price.getDisplayPrice();
			Long discountedPriceMicros = price.getDisplayPriceMicros();
			Double standardPriceValue = price.getPrice();
			Long standardPriceMicros = price.getPriceMicros();
			// price and value carry the display price in micros. The _dbl fields carry plain
			// values, and the standard fields the undiscounted price.
			inAppPurchase.putParam("price", discountedPriceMicros);
			inAppPurchase.putParam("value", discountedPriceMicros);
			inAppPurchase.putParam("standard_price", standardPriceMicros);
			inAppPurchase.putParam("value_dbl", discountedPriceValue);
			inAppPurchase.putParam("price_dbl", discountedPriceValue);
			inAppPurchase.putParam("standard_price_dbl", standardPriceValue);
			inAppPurchase.sendMsEvent();

			ILogin login = BaseApplication.getLoginInstance();
			if (login.isLoggedIn()) {
				login.loginWithToken(new PremiumEmailCallback(productID), productID);
			}
		}
		// Trial or no-trial depends on whether a free-trial period is set. Both events go out only
		// for monthly or yearly prices with analytics enabled. Example: a yearly price with no
		// trial sends in_app_purchase_notrial, then in_app_purchase_notrial_yearly.
		String event = null, eventMonthly = null, eventYearly = null;
		if (TextUtils.isEmpty(price.getFreeTrialPeriod())) {
			event = "in_app_purchase_notrial";
			if (price.isMonthly())
				eventMonthly = "in_app_purchase_notrial_monthly";
			else if (price.isYearly())
				eventYearly = "in_app_purchase_notrial_yearly";
		} else {
			event = "in_app_purchase_trial";
			if (price.isMonthly())
				eventMonthly = "in_app_purchase_trial_monthly";
			else if (price.isYearly())
				eventYearly = "in_app_purchase_trial_yearly";
		}
		if (eventMonthly != null || eventYearly != null) {
			String hit = eventMonthly != null ? eventMonthly : eventYearly;
			if (Analytics.isEnabled()) {
				OriginalPurchaseTracker.logPurchaseEvent(event, price);
				OriginalPurchaseTracker.logPurchaseEvent(hit, price);
			}
		}
	}

}
