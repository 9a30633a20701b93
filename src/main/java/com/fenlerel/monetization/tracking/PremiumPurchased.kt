/*
 * Extends a copied PremiumTapped tracker with a payment id, added to describe output and to every
 * filled event as payment_id.
 */
package com.fenlerel.monetization.tracking

import com.fenlerel.connect.common.api.Payments

class PremiumPurchased(other: PremiumTapped) :
    PremiumTapped(other) {
    private lateinit var paymentId: String

    /**
     * paymentId is set before filling because the fillTrackingEvent override reads it; until this
     * runs, describe and fillTrackingEvent throw since paymentId is lateinit.
     */
    fun recordPayment(paymentIn: Payments.PaymentIn) {
        paymentId = paymentIn.id
        fillTrackingEvent(PaymentPayloadTracker(paymentIn))
    }

    override val eventName: String
        get() = EVENT_NAME

    override fun describe(): String {
        return (super.describe()
                + "\n" + "payment_id" + " = " + paymentId)
    }

    override fun fillTrackingEvent(event: PremiumTracking.AnalyticsSink) {
        super.fillTrackingEvent(event)
        event.putString("payment_id", paymentId)
    }

    companion object {
        private const val serialVersionUID = 1L

        val EVENT_NAME: String = "premium_purchased"
    }
}
