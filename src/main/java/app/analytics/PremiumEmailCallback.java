/*
 * Completion callback for a token login started after a purchase. Success sends a
 * premium_email_sent analytics event with the product id, and errors are ignored.
 */
package app.analytics;

import com.fenlerel.connect.common.io.ApiException;
import com.fenlerel.login.ILogin;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

public final class PremiumEmailCallback implements ILogin.LoginCallbacks.VoidCallback {
	public final String productId;

	@Override
	public final void onError(ApiException error) {
	}

	@Override
	public final void onSuccess() {
		AnalyticsEvent premiumSent = Analytics.createEvent("premium_email_sent");
		premiumSent.putParam("in_app_product_id", this.productId);
		premiumSent.sendMsEvent();
	}

	public PremiumEmailCallback(String productId) {
		this.productId = productId;
	}

}
