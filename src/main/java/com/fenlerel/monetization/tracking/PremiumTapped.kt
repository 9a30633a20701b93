/*
 * Extends the screen-shown event with the product the user picked, its price and any old purchase
 * it replaces, and reports it as premium_tapped. purchaseOption and purchaseType are worked out
 * from the sku on each read. The first comes from sku tags, the second from the personal tier
 * configs inherited from PremiumScreenShown, so applyInAppConfigs should have run on this instance
 * or its source, otherwise the type comes back N/A. setSku must be called before describe,
 * fillTrackingEvent or either derived property.
 */
package com.fenlerel.monetization.tracking

import com.fenlerel.android.ui.Debug
import com.fenlerel.registration2.InAppPurchaseApi
import com.fenlerel.registration2.ProductDefinition
import com.fenlerel.registration2.SkuTag

open class PremiumTapped : PremiumScreenShown {
    constructor(shown: PremiumScreenShown) : super(shown) {}
    constructor(premiumTapped: PremiumTapped) : super(premiumTapped) {
        sku = premiumTapped.sku
        oldSku = premiumTapped.oldSku
        oldPaymentId = premiumTapped.oldPaymentId
        currency = premiumTapped.currency
        priceValue = premiumTapped.priceValue
        consumablePurchaseType = premiumTapped.consumablePurchaseType
    }

    /**
     * Lateinit: the constructor from PremiumScreenShown leaves it unset, and reading it before
     * setSku throws, including when the copy constructor reads it from its source.
     */
    private lateinit var sku: String
    private var oldSku: String? = null
    private var oldPaymentId: String? = null
    private var currency: String? = null
    private var priceValue: Double? = null
    private var consumablePurchaseType: String? = null
    override fun getEventName(): String {
        return "premium_tapped"
    }

    override fun describe(): String {
        return (super.describe() + "\nin_app_product_id = " + sku
                + "\npurchase_option = " + purchaseOption
                + "\npurchase_type = " + purchaseType
                + "\nold_in_app_product_id = " + oldSku
                + "\nold_payment_id = " + oldPaymentId)
    }

    override fun fillTrackingEvent(trackingEvent: PremiumTracking.AnalyticsSink) {
        super.fillTrackingEvent(trackingEvent)
        // Written here even though PaymentPayloadTracker drops this key, so a payment payload
        // never gets the product id.
        trackingEvent.putString("in_app_product_id", sku)
        trackingEvent.putString("purchase_option", purchaseOption)
        trackingEvent.putString("purchase_type", purchaseType)
        putIfNotEmpty(trackingEvent, "currency", currency)
        val priceValue = priceValue
        if (priceValue != null) trackingEvent.putDouble("value", priceValue)
        putIfNotEmpty(trackingEvent, "old_in_app_product_id", oldSku)
        putIfNotEmpty(trackingEvent, "old_payment_id", oldPaymentId)
    }

    fun getSku(): String = sku

    val purchaseOption: String
        get() {
            val retVal: String
            // Tags are tried in the order monthly, yearly, oneoff, weekly, and the first match
            // wins; an unmatched sku is reported through Debug and yields N/A.
            retVal = if (SkuTag.MONTHLY.matches(sku)) {
                "monthly"
            } else if (SkuTag.YEARLY.matches(sku)) {
                "yearly"
            } else if (SkuTag.ONEOFF.matches(sku)) {
                "oneoff"
            } else if (SkuTag.WEEKLY.matches(sku)) {
                "weekly"
            } else {
                Debug.reportAssrtMessage("$sku not recognized")
                "N/A"
            }
            return retVal
        }

    val purchaseType: String
        get() {
            if (consumablePurchaseType != null) {
                return consumablePurchaseType!!
            }

            var personal1 = inAppConfigPersonal1
            var personal2 = inAppConfigPersonal2
            var personal3 = inAppConfigPersonal3

            // Tiers are checked 1, 2, 3, parsing the stored config on every read. For example,
            // with tier 1 unset and tier 2's definition matching the sku, the result is
            // personalTier2; with no match it reports and returns N/A.
            if (personal1 != null) {
                val pd = ProductDefinition.parse(personal1)
                if (pd.matchesSku(sku)) {
                    return "personalTier1"
                }
            }

            if (personal2 != null) {
                val pd = ProductDefinition.parse(personal2)
                if (pd.matchesSku(sku)) {
                    return "personalTier2"
                }
            }

            if (personal3 != null) {
                val pd = ProductDefinition.parse(personal3)
                if (pd.matchesSku(sku)) {
                    return "personalTier3"
                }
            }

            Debug.reportAssrtMessage("$sku not recognized personalTier")
            return "N/A"
        }

    /**
     * Value and currency are taken together from the same Price and later written under the value
     * and currency keys.
     */
    fun setPrice(price: InAppPurchaseApi.Price) {
        priceValue = price.price
        currency = price.currency
    }

    fun setSku(inAppProductId: String) {
        sku = inAppProductId
    }

    fun setOldPurchase(oldSku: String, oldPaymentId: String) {
        this.oldSku = oldSku
        this.oldPaymentId = oldPaymentId
    }

    interface TapListener {
        fun onTapped(tapped: PremiumTapped)
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
