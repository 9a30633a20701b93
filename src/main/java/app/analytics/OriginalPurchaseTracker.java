package app.analytics;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.api.Payments;
import com.fenlerel.monetization.tracking.PremiumHintShown;
import com.fenlerel.monetization.tracking.PremiumPurchased;
import com.fenlerel.monetization.tracking.PremiumScreenShown;
import com.fenlerel.monetization.tracking.PremiumTapped;
import com.fenlerel.monetization.tracking.PremiumTracking;
import com.fenlerel.office.exceptions.ValidationException;
import com.fenlerel.registration2.GooglePlayInAppPurchases;
import com.fenlerel.registration2.InAppPurchaseApi;
import com.fenlerel.registration2.LicenseManager;

import java.io.UnsupportedEncodingException;

import crypto.Obfuscator;
import analytics2.Analytics;
import analytics2.AnalyticsEvent;
import app.premium.config.InAppConfig;
import prefs.PrefsStore;
import app.util2.DialogUtils;

public final class OriginalPurchaseTracker {

	public static final SharedPreferences originalPurchasePrefs =
			PrefsStore.getSharedPreferences("OriginalPurchaseTracking");

	/**
	 * Sends one analytics event with the price's id and currency; price and value both carry the
	 * display price.
	 */
	public static void logPurchaseEvent(String event, InAppPurchaseApi.Price price) {
		AnalyticsEvent purchase = Analytics.createEvent(event);
		purchase.putParam("item_id", price.getID());
		purchase.putParam("currency", price.getCurrency());
		purchase.putParam("price", price.getDisplayPrice());
		purchase.putParam("value", price.getDisplayPrice());
		purchase.sendMsEvent();
	}

	/**
	 * With investigatePurchase true, all checks are skipped and the payment is treated as
	 * original; otherwise it must pass each step below.
	 */
	public static void recoverOriginalPurchase(
			Payments.PaymentIn payment, boolean investigatePurchase, @Nullable PremiumTapped premiumTapped) {
		boolean turnOff = false;

		if (!investigatePurchase) {
			String purchaseToken = payment.getPayload().get("purchaseToken");
			boolean msAccPurchaseDone =
					!TextUtils.isEmpty(purchaseToken) &&
					originalPurchasePrefs.getBoolean(getObfuscatedAccountId(purchaseToken), false);

			if (!msAccPurchaseDone) {
				long paymentValidFromTime = payment.getValidFrom().getTime();
				long currentTime = System.currentTimeMillis();

				// Gives -1 when no time is stored for this product, which fails the > 0 check.
				long itemCreatedTime =
						originalPurchasePrefs.getLong(payment.getInAppItemId(), -1);
				// Both the stored time and the payment's valid-from time must be within a day of
				// now, in either direction.
				if ((itemCreatedTime > 0L) && isWithinOneDay(currentTime, itemCreatedTime) &&
					isWithinOneDay(currentTime, paymentValidFromTime)) {
					if (payment.getPayload().containsKey("obfuscatedAccountId")) {
						String encodedObfuscatedId = payment.getPayload().get("obfuscatedAccountId");
						String productId = payment.getInAppItemId();

						boolean validated;

						try {
							// Decodes the payload id using the package name and product id as
							// salt, then compares it with this device's forced id. Either
							// exception counts as not validated.
							Obfuscator validator = new Obfuscator("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlZoKMeCUbZ+z01Wzi/y3KoJACEUEP5UJ6UsgkSWKqeDAbdo2/73NWSUuQiI5qTPj/Vd8uIWOhHo42ZvmsoSNN4sOL4s05uQvZ39KD4VvhuPs0gB0YZqOBp/sTluNtOycUNDysGv7WPq4OID1F1CSFHU+9Xa/QtjELz2EnX6/1BtrJMjs2NtbB8nnl1d8oqsdAnuOxypzFChRgnHGhLSevnsUw5mrer8wX+QgLPrOE1Zh77QeKpxMNHT7yNoghznMmPm19AGPHygwVeOttS4FwdMB+wkYHC0bDiNJ++BqLmOgyBgGdzTVkst6hHObNHFZYZ6t3eKe+uORblY29y6XSQIDAQAB".getBytes("UTF-8"),
									BaseApplication.get().getPackageName() + ":" + productId);
							String deviceID = LicenseManager.getInstance().getForcedDeviceId();
							String decodedObfuscatedId = validator.unobfuscate(encodedObfuscatedId);
							validated = DialogUtils.areEqual(deviceID, decodedObfuscatedId);
						} catch (UnsupportedEncodingException e) {
							Debug.reportNonFatal(e);
							validated = false;
						} catch (ValidationException e) {
							Debug.reportNonFatal(e);
							validated = false;
						}

						if (validated) {
							// The payload key names the path that matched: the plain key here, and
							// suffixes 2 and 3 for the two tap-record paths.
							payment.getPayload().put("recoveredOriginalPurchase", "true");
							turnOff = true;
						}
					} else if (premiumTapped != null &&
							   DialogUtils.areEqual(premiumTapped.getInAppProductId(), payment.getInAppItemId())) {
						payment.getPayload().put("recoveredOriginalPurchase2", "true");
						turnOff = true;
					} else if (premiumTapped == null) {
						// Only when no record was passed, the stored JSON tap record is tried; a
						// parse failure leaves it null. On a match it becomes the record tracked
						// below.
						PremiumTapped pt = null;
						try {
							String json = PremiumTracking.getPrefs().getString("premium_tapped", null);
							if (json != null) {
								pt = new Gson().fromJson(json, PremiumTapped.class);
							}
						} catch (Exception e) {
						}
						if (pt != null &&
								DialogUtils.areEqual(pt.getInAppProductId(), payment.getInAppItemId())) {
							payment.getPayload().put("recoveredOriginalPurchase3", "true");
							premiumTapped = pt;
							turnOff = true;
						}
					}
				}
			}
		}

		if (turnOff || investigatePurchase) {
			payment.getPayload().put("originalPurchase", "true");
			// The stored product time is removed, so the time check cannot match this product
			// again until a new time is stored.
			PrefsStore.remove(originalPurchasePrefs, payment.getInAppItemId());
			// Without a product id the payload is still tagged, but nothing is recorded or logged.
			if (payment.getInAppItemId() != null) {
				OriginalPurchaseTracker.recordPurchase(payment, premiumTapped);

				PurchaseEventLogger logger = new PurchaseEventLogger(payment);
				InAppPurchaseApi.Price price =
						GooglePlayInAppPurchases.getPriceFromCache2(payment.getInAppItemId());
				// A cached price is logged at once. Otherwise prices are requested, and
				// PurchasePriceResolver later passes the matched price to the same logger.
				if (price != null) {
					logger.onPriceResolved(price);
				} else {
					InAppPurchaseApi.SubscriptionPriceRequest spr = new InAppPurchaseApi.SubscriptionPriceRequest();
					spr.forcedProductDef = new InAppConfig(payment.getInAppItemId());
					GooglePlayInAppPurchases.requestPrices(
							new PurchasePriceResolver(payment, logger), spr);
				}
			}
		}
	}

	/**
	 * True when the two times are strictly under 24 hours apart, in either order. Example:
	 * 86,399,999 ms apart gives true, and 86,400,000 ms gives false.
	 */
	public static boolean isWithinOneDay(long current, long other) {
		final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;
		if (current < other) {
			return other - current < ONE_DAY_MS;
		} else {
			return current - other < ONE_DAY_MS;
		}
	}

	/**
	 * With no tap record, builds a placeholder for a recovered screen with unknown source. A
	 * stored record is used instead when its product matches the payment.
	 */
	public static void recordPurchase(
			@NonNull Payments.PaymentIn payment, @Nullable PremiumTapped premiumTapped) {
		if (premiumTapped == null) {
			PremiumScreenShown psPlaceholder = new PremiumScreenShown();
			psPlaceholder.setScreen(PremiumTracking.Screen.RECOVERED);
			psPlaceholder.setSource(PremiumTracking.Source.UNKNOWN);
			premiumTapped = new PremiumTapped(psPlaceholder);
			premiumTapped.setInAppProductId(payment.getInAppItemId());

			// falls back to the placeholder when nothing usable is stored
			PremiumHintShown anotherPossibleSource;
			try {
				String json = PremiumTracking.getPrefs().getString("premium_tapped", null);
				anotherPossibleSource = new Gson().fromJson(json, PremiumTapped.class);
				if (anotherPossibleSource == null) {
					anotherPossibleSource = premiumTapped;
				}
			} catch (Exception e) {
				anotherPossibleSource = premiumTapped;
			}
			// The cast holds because the value was either parsed as PremiumTapped or assigned the
			// placeholder.
			PremiumTapped storedTapped = (PremiumTapped) anotherPossibleSource;
			if (DialogUtils.areEqual(
					storedTapped.getInAppProductId(), payment.getInAppItemId())) {
				premiumTapped = storedTapped;
			}
			premiumTapped.update();
		}
		PremiumPurchased premiumPurchased = new PremiumPurchased(premiumTapped);
		premiumPurchased.withPayment(payment);
		premiumPurchased.track();
		String deviceId = (String) payment.getPayload().get("purchaseToken");
		if (deviceId != null) {
			deviceId = getObfuscatedAccountId(deviceId);
			PrefsStore.putBoolean(OriginalPurchaseTracker.originalPurchasePrefs, deviceId, true);
		}
	}

	public static String getObfuscatedAccountId(String purchaseToken) {
		LicenseManager licenseManager = LicenseManager.getInstance();
		String deviceId = licenseManager.getForcedDeviceId();
		if (TextUtils.isEmpty(deviceId)) {
			return null;
		}
		String obfuscatedId;
		try {
			Obfuscator encoder = new Obfuscator("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlZoKMeCUbZ+z01Wzi/y3KoJACEUEP5UJ6UsgkSWKqeDAbdo2/73NWSUuQiI5qTPj/Vd8uIWOhHo42ZvmsoSNN4sOL4s05uQvZ39KD4VvhuPs0gB0YZqOBp/sTluNtOycUNDysGv7WPq4OID1F1CSFHU+9Xa/QtjELz2EnX6/1BtrJMjs2NtbB8nnl1d8oqsdAnuOxypzFChRgnHGhLSevnsUw5mrer8wX+QgLPrOE1Zh77QeKpxMNHT7yNoghznMmPm19AGPHygwVeOttS4FwdMB+wkYHC0bDiNJ++BqLmOgyBgGdzTVkst6hHObNHFZYZ6t3eKe+uORblY29y6XSQIDAQAB".getBytes("UTF-8"),
					BaseApplication.get().getPackageName() + ":" + purchaseToken);
			obfuscatedId = encoder.obfuscate(deviceId);
		} catch (UnsupportedEncodingException e) {
			Debug.reportNonFatal(e);
			obfuscatedId = deviceId;
		}

		// An obfuscated ID can be at most 64 characters long.
		if (obfuscatedId.length() > 64) {
			Debug.reportAssertWith("getObfuscatedDeviceId created longer id:" + obfuscatedId + " deviceID:" + deviceId);
			return null;
		}
		return obfuscatedId;
	}

}
