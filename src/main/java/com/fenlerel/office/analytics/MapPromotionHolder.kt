/*
 * Supplies discount details from a string map. Text fields default to empty, the monthly and
 * yearly strings may be null, and the one-time values are fixed at null and 1.0. Forced in-app
 * config is always requested.
 */
package com.fenlerel.office.analytics

import com.fenlerel.office.monetization.PromotionHolder

class MapPromotionHolder(private val values: HashMap<String, String>) : PromotionHolder.DiscountInfo {
    override fun shouldDisplayUsageNotificationTextInGoPremium(): Boolean {
        val shown = values["discountDisplayTextInGoPremium"]
        // Only a value equal to "true", ignoring case, counts. A missing key gives false.
        return shown != null && shown.toBoolean()
    }

    override fun getMessage(): CharSequence {
        return values.getOrDefault("discountMessage", "")
    }

    override fun getTitle(): String {
        return values.getOrDefault("discountTitle", "")
    }

    override fun getDiscountMonthly(): String? {
        return values["discountMonthly"]
    }

    override fun getDiscountYearly(): String? {
        return values["discountYearly"]
    }

    override fun getDiscountOneTime(): String? {
        return null
    }

    override fun getDiscountMonthlyFloat(): Float {
        val monthly = values["discountMonthlyFloat"]
        // A missing key gives 1.0f, while a present value that is not a number makes toFloat throw
        // NumberFormatException.
        return monthly?.toFloat() ?: 1.0f
    }

    override fun getDiscountYearlyFloat(): Float {
        // Reads the yearly key with the same default and parsing as the monthly one.
        val monthly = values["discountYearlyFloat"]
        return monthly?.toFloat() ?: 1.0f
    }

    override fun getDiscountOneTimeFloat(): Float {
        return 1.0f
    }

    override fun useWithForcedInAppConfg(): Boolean {
        return true
    }

    override fun getName(): String {
        return values.getOrDefault("discountName", "")
    }
}
