/*
 * Decides whether an incoming payment is an original purchase made on this device and, if it is,
 * records a purchase event and reports its price. trackOriginalPurchase is the entry point. Unless
 * tracking is already enabled, it skips tokens already marked, requires a recent purchase request
 * for the sku and a purchase date within a day, then matches either a saved tap for the same sku
 * or the payload's account id against this device. On a match it calls recordPurchase, which
 * builds, tracks and saves a PremiumPurchased event per sku and marks the purchase token under a
 * key from encryptDeviceId.
 */
package com.fenlerel.monetization

import com.fenlerel.android.BaseApplication
import android.content.SharedPreferences
import android.text.TextUtils
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.common.api.Payments
import com.fenlerel.content.SharedPrefsUtils
import com.fenlerel.monetization.tracking.PremiumPurchased
import com.fenlerel.monetization.tracking.PremiumScreenShown
import com.fenlerel.monetization.tracking.PremiumTapped
import com.fenlerel.monetization.tracking.PremiumTracking
import com.fenlerel.office.analytics.Analytics2
import com.fenlerel.office.exceptions.ValidationException
import com.fenlerel.office.util.UiUtils
import com.fenlerel.registration2.GooglePlayInAppManager
import com.fenlerel.registration2.InAppPurchaseApi.Price
import com.fenlerel.registration2.ProductCatalog
import com.fenlerel.registration2.SerialNumber2
import com.fenlerel.registration2.SubscriptionPriceRequestExtra
import app.util.FileUtils2
import obfuscation.ObfuscationUtils
import java.io.UnsupportedEncodingException

object OriginalPurchaseTracker {
    private const val PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlZoKMeCUbZ+z01Wzi/y3KoJACEUEP5UJ6UsgkSWKqeDAbdo2/73NWSUuQiI5qTPj/Vd8uIWOhHo42ZvmsoSNN4sOL4s05uQvZ39KD4VvhuPs0gB0YZqOBp/sTluNtOycUNDysGv7WPq4OID1F1CSFHU+9Xa/QtjELz2EnX6/1BtrJMjs2NtbB8nnl1d8oqsdAnuOxypzFChRgnHGhLSevnsUw5mrer8wX+QgLPrOE1Zh77QeKpxMNHT7yNoghznMmPm19AGPHygwVeOttS4FwdMB+wkYHC0bDiNJ++BqLmOgyBgGdzTVkst6hHObNHFZYZ6t3eKe+uORblY29y6XSQIDAQAB"

    /**
     * Read with two kinds of keys: sku ids map to purchase request times, and device-bound token
     * keys map to true once recordPurchase has run for that token.
     */
    @JvmField
    val prefs: SharedPreferences = SharedPrefsUtils.getSharedPreferences("OriginalPurchaseTracking")
    @JvmField
    val appEventsLogger: AppEventsLogger = AppEventsLogger.newLogger(BaseApplication.get())

    /**
     * With fromEnabledTracking set, every freshness and device check is skipped and the purchase
     * is recorded directly; otherTapped is the tap to credit, if known.
     */
    @JvmStatic
    fun trackOriginalPurchase(
            paymentIn: Payments.PaymentIn,
            fromEnabledTracking: Boolean,
            otherTapped: PremiumTapped?
    ) {
        var recovered = false

        var tapped: PremiumTapped? = otherTapped

        if (!fromEnabledTracking) {
            // A missing or empty token counts as original; otherwise the token must not yet carry
            // the mark that recordPurchase stores under its encryptDeviceId key.
            val purchaseToken = paymentIn.payload["purchaseToken"] as String?
            val isOriginalPurchase: Boolean = purchaseToken.isNullOrEmpty() || !prefs.getBoolean(encryptDeviceId(purchaseToken), false)
            if (isOriginalPurchase) {
                val now = System.currentTimeMillis()
                val purchaseDate = paymentIn.validFrom.time
                // Both windows are one day in milliseconds.
                val reportTTLDaysMillis: Long = 86400000
                val reportTTLDaysEarlierMillis: Long = 86400000

                // Without a recorded purchase request for this sku the purchase is not treated as fresh
                val skuPurchaseRequestDate = prefs.getLong(paymentIn.inAppItemId, -1)
                // The request is too old when no time was stored (the default -1) or when it lies
                // a day or more from now in either direction; a request 2 hours ago gives
                // 7,200,000 ms, under 86,400,000, so it passes.
                val isPurchaseRequestTooOld = skuPurchaseRequestDate <= 0 || if (now < skuPurchaseRequestDate) skuPurchaseRequestDate - now >= reportTTLDaysMillis else now - skuPurchaseRequestDate >= reportTTLDaysMillis

                val isPurchaseTooOld = if (now < purchaseDate) purchaseDate - now >= reportTTLDaysMillis else now - purchaseDate >= reportTTLDaysMillis
                val isPurchaseTooNew = if (purchaseDate < now) now - purchaseDate >= reportTTLDaysEarlierMillis else purchaseDate - now >= reportTTLDaysEarlierMillis

                // All three checks must pass; otherwise recovered stays false and the payment
                // takes the last branch.
                val isPurchaseFresh = !isPurchaseRequestTooOld && !isPurchaseTooOld && !isPurchaseTooNew

                if (!isPurchaseFresh) {
                    // nothing
                } else if (!paymentIn.payload.containsKey("obfuscatedAccountId")) {
                    // Without an account id in the payload, recovery depends on a tap for the same
                    // sku: first the one passed in, then the one saved under "premium_tapped".
                    if (tapped != null && UiUtils.isSameString(tapped.sku, paymentIn.inAppItemId)) {
                        recovered = true
                        paymentIn.payload["recoveredOriginalPurchase2"] = "true"
                    } else if (tapped == null) {
                        // A missing or unparsable saved tap gives null.
                        tapped = try {
                            PremiumTracking.getPrefs().getString("premium_tapped", null)?.let {
                                Gson().fromJson(it, PremiumTapped::class.java)
                            }
                        } catch (e: Exception) {
                            null
                        }
                        if (tapped != null && UiUtils.isSameString(tapped.sku, paymentIn.inAppItemId)) {
                            recovered = true
                            paymentIn.payload["recoveredOriginalPurchase3"] = "true"
                        } else {
                            // A saved tap for another sku is dropped, so recordPurchase looks up
                            // its own tap for this sku.
                            tapped = null
                        }
                    }
                } else {
                    val obfuscatedAccountId = paymentIn.payload["obfuscatedAccountId"] as String?

                    var isSameDevice: Boolean
                    try {
                        // The salt ties the check to the sku; the result of hashId on the
                        // payload's account id must equal this device's forced device id.
                        val obfuscation = ObfuscationUtils(PUBLIC_KEY.toByteArray(charset("UTF-8")), "com.fenlerel.soldatra:" + paymentIn.inAppItemId)
                        val decodedId = obfuscation.hashId(obfuscatedAccountId)
                        isSameDevice = UiUtils.isSameString(SerialNumber2.getInstance().forcedDeviceId, decodedId)
                    } catch (e: UnsupportedEncodingException) {
                        // Encoding or validation failures are reported and treated as another
                        // device, so the purchase is not recovered.
                        isSameDevice = false
                        Debug.reportNonFatal(e)
                    } catch (e: ValidationException) {
                        isSameDevice = false
                        Debug.reportNonFatal(e)
                    }

                    if (isSameDevice) {
                        recovered = true
                        paymentIn.payload["recoveredOriginalPurchase"] = "true"
                    }
                }
            }
        }

        if (recovered || fromEnabledTracking) {
            paymentIn.payload["originalPurchase"] = "true"
            // Clearing the sku's request time means a later payment for the same sku needs a new
            // request before it counts as fresh.
            SharedPrefsUtils.removeKey(prefs, paymentIn.inAppItemId)
            if (paymentIn.inAppItemId != null) {
                recordPurchase(paymentIn, tapped)
                val operator = PurchaseTracker(paymentIn)
                // A cached price is tracked at once; otherwise a product details query for the sku
                // passes its result to PurchaseResultListener along with the same tracker.
                val price = GooglePlayInAppManager.getCachedPrice(paymentIn.inAppItemId)
                if (price != null) {
                    operator.trackPurchase(price)
                } else {
                    val requestExtra = SubscriptionPriceRequestExtra().apply {
                        productCatalog = ProductCatalog(paymentIn.inAppItemId)
                    }
                    GooglePlayInAppManager.queryProductDetails(requestExtra, PurchaseResultListener(paymentIn, operator))
                }
            }
        } else {
            // For a payment that is not original, a PremiumPurchased saved earlier for this sku,
            // keyed by sku plus the companion class name, only gets this payment recorded; no new
            // event is built.
            val savedPurchaseJson = PremiumTracking.getPrefs().getString(paymentIn.inAppItemId + PremiumPurchased.Companion::class.java.name, null)
            val savedPurchaseEvent = if (savedPurchaseJson != null) FileUtils2.gson.fromJson(savedPurchaseJson, PremiumPurchased::class.java) else null
            savedPurchaseEvent?.let {
                it.recordPayment(paymentIn)
            }
        }
    }

    @JvmStatic
    fun recordPurchase(paymentIn: Payments.PaymentIn, premiumTapped: PremiumTapped?) {
        // A tap passed in is used as it is; otherwise the tap is looked up per sku and built as a
        // RECOVERED/UNKNOWN placeholder if none is saved.
        var tapped = premiumTapped
        if (tapped == null) {
            val inAppItemId = paymentIn.inAppItemId
            val tappedJson = PremiumTracking.getPrefs().getString(inAppItemId + PremiumTapped.Companion::class.java.name, null)
            tapped = if (tappedJson == null) null else FileUtils2.gson.fromJson(tappedJson, PremiumTapped::class.java)
            if (tapped == null) {
                // No saved tap for this sku: build one for a recovered purchase
                val screenShown = PremiumScreenShown()
                screenShown.screen = PremiumTracking.Screen.RECOVERED
                screenShown.source = PremiumTracking.Source.UNKNOWN
                tapped = PremiumTapped(screenShown)
                tapped.sku = paymentIn.inAppItemId
            }
            // The tap saved under the event name replaces it when it is for the same sku.
            val savedTapped: PremiumTapped = try {
                val json = PremiumTracking.getPrefs().getString(tapped.eventName, null)
                // With no saved json the !! throws, and the catch keeps the current tap.
                val restored: PremiumTapped = Gson().fromJson(json!!, tapped.javaClass)
                restored
            } catch (e: Exception) {
                tapped
            }
            if (UiUtils.isSameString(savedTapped.sku, paymentIn.inAppItemId)) {
                tapped = savedTapped
            }
            // prepare runs only on a tap looked up here, never on one passed in.
            tapped.prepare()
        }
        val purchased = PremiumPurchased(tapped)
        purchased.recordPayment(paymentIn)
        purchased.track()
        // This is the same key that trackOriginalPurchase reads back for payments that are not
        // original.
        val key = paymentIn.inAppItemId + PremiumPurchased.Companion::class.java.name

        SharedPrefsUtils.putString(PremiumTracking.getPrefs(), key, Gson().toJson(purchased))

        val oldPurchaseToken = paymentIn.payload["purchaseToken"] as String?
        oldPurchaseToken?.let {
            // The mark makes a later call with this token count as not original.
            val obfuscatedId = encryptDeviceId(it)
            SharedPrefsUtils.putBoolean2(prefs, obfuscatedId, true)
        }
    }

    @JvmStatic
    fun encryptDeviceId(oldPurchaseToken: String): String? {
        val forcedDeviceId = SerialNumber2.getInstance().forcedDeviceId
        if (TextUtils.isEmpty(forcedDeviceId)) {
            return null
        }

        var obfuscatedId: String? = forcedDeviceId
        // The device id is obfuscated with a salt bound to the purchase token
        try {
            val signer = ObfuscationUtils(PUBLIC_KEY.toByteArray(charset("UTF-8")), "com.fenlerel.soldatra:" + oldPurchaseToken)
            obfuscatedId = signer.hash(forcedDeviceId)
        } catch (e: UnsupportedEncodingException) {
            Debug.reportNonFatal(e)
        }

        if (obfuscatedId!!.length > 64) {
            Debug.reportAssrtMessage("getObfuscatedDeviceId created longer id:$obfuscatedId deviceID:$forcedDeviceId")
            obfuscatedId = null
        }

        return obfuscatedId
    }

    @JvmStatic
    fun logPurchaseAnalytics(eventName: String, price: Price) {
        val event = Analytics2.createEvent(eventName)
        event.addParam(price.id, "item_id")
        event.addParam(price.currency, "currency")
        event.addParam(price.displayPrice, "price")
        event.addParam(price.displayPrice, "value")
        event.send()
    }
}
