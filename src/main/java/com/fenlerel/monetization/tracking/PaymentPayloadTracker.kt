/*
 * Lets the same event fill code that feeds an AnalyticsSink write into a wrapped payment instead:
 * every put lands in the payment's payload map as text, replacing any earlier entry with the same
 * key.
 */
package com.fenlerel.monetization.tracking

import com.fenlerel.connect.common.api.Payments

// Copies tracking values into the payment payload; the product id is left out.
class PaymentPayloadTracker(@JvmField val payment: Payments.PaymentIn) : PremiumTracking.AnalyticsSink {
    override fun putString(key: String, value: String) {
        if ("in_app_product_id" == key) return
        payment.payload[key] = value
    }

    /**
     * Long and Int puts take the value before the key, unlike the other three put methods.
     */
    override fun putLong(value: Long, key: String) {
        if ("in_app_product_id" == key) return
        payment.payload[key] = value.toString()
    }

    override fun putInt(value: Int, key: String) {
        if ("in_app_product_id" == key) return
        payment.payload[key] = value.toString()
    }

    override fun putBoolean(key: String, value: Boolean) {
        if ("in_app_product_id" == key) return
        payment.payload[key] = value.toString()
    }

    override fun putDouble(key: String, value: Double) {
        if ("in_app_product_id" == key) return
        payment.payload[key] = value.toString()
    }
}
