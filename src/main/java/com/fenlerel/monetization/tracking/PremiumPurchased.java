/*
 * Reports premium_purchased by adding a payment id to the inherited tapped-event fields.
 * withPayment() records the id, then writes the whole report into the payment's payload.
 */
package com.fenlerel.monetization.tracking;

import com.fenlerel.connect.common.api.Payments;

/**
 * A Premium purchase has been completed
 */
public final class PremiumPurchased extends PremiumTapped {

    private static final long serialVersionUID = 1L;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

    }

    private String paymentId;

    @Override
    public String getEventName() {
        return "premium_purchased";
    }

    @Override
    public String describe() {
        // Appends the payment id after the inherited description.
        return super.describe() + "\npayment_id = " + this.paymentId;
    }

    @Override
    public void report(PremiumTracking.AnalyticsEditor editor) {
        super.report(editor);
        // Written after the inherited keys, so payment_id replaces any earlier value under that
        // key in a map-backed editor.
        editor.putString("payment_id", this.paymentId);
    }

    public final <T extends PremiumPurchased> T withPayment(Payments.PaymentIn payment) {
        String id = payment.getId();
        // Set before report() so the payload also receives payment_id; PaymentPayloadEditor drops
        // in_app_product_id.
        this.paymentId = id;
        report(new PaymentPayloadEditor(payment));
        return (T) this;
    }

    public PremiumPurchased(PremiumTapped toCopy) {
        super(toCopy);
    }
}
