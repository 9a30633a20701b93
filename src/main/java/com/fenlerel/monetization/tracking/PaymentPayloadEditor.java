/*
 * Adapts AnalyticsEditor to a payment's string payload map, turning each typed value into text
 * with String.valueOf. Every put skips the key in_app_product_id, so reporting an event into a
 * payment can never overwrite that entry.
 */
package com.fenlerel.monetization.tracking;

import com.fenlerel.connect.common.api.Payments;

import java.util.Map;

/**
 * Copies the reported values into the payload of a payment, except the in-app product id.
 */
public final class PaymentPayloadEditor implements PremiumTracking.AnalyticsEditor {
    public final Payments.PaymentIn payment;

    public PaymentPayloadEditor(Payments.PaymentIn payment) {
        this.payment = payment;
    }

    @Override
    public void putString(String key, String value) {
        // Skips in_app_product_id; any other key is put into the map returned by getPayload,
        // replacing an existing value under the same key.
        if (!"in_app_product_id".equals(key)) {
            final Map<String, String> payload = this.payment.getPayload();
            payload.put(key, value);
        }

    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (!"in_app_product_id".equals(key)) {
            final Map<String, String> payload = this.payment.getPayload();
            // Stored as text, e.g. true becomes "true" and 3.5 becomes "3.5".
            payload.put(key, String.valueOf(value));
        }

    }

    @Override
    public void putLong(String key, long value) {
        if (!"in_app_product_id".equals(key)) {
            final Map<String, String> payload = this.payment.getPayload();
            payload.put(key, String.valueOf(value));
        }

    }

    @Override
    public void putInt(String key, int value) {
        if (!"in_app_product_id".equals(key)) {
            final Map<String, String> payload = this.payment.getPayload();
            payload.put(key, String.valueOf(value));
        }

    }

    @Override
    public void putDouble(String key, double value) {
        if (!"in_app_product_id".equals(key)) {
            final Map<String, String> payload = this.payment.getPayload();
            payload.put(key, String.valueOf(value));
        }

    }
}
