/*
 * Turns the integer response code of a Play Billing BillingResult into a constant by scanning
 * values() in declaration order, and formats a result for logs.
 */
package com.fenlerel.registration2;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;

/**
 * The response codes of Google Play Billing (BillingClient.BillingResponseCode) as an enum.
 */
public enum BillingResponse {
    SERVICE_TIMEOUT(-3),
    FEATURE_NOT_SUPPORTED(-2),
    SERVICE_DISCONNECTED(-1),
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8);

    /**
     * The Play Billing integer this constant stands for; from() matches on it, so if two constants
     * shared a value, the first declared would win.
     */
    public final int code;

    BillingResponse(int code) {
        this.code = code;
    }

    /**
     * A code that Play Billing doesn't define counts as ERROR.
     */
    @NonNull
    public static BillingResponse from(@NonNull BillingResult result) {
        int code = result.getResponseCode();
        for (BillingResponse response : values()) {
            if (response.code == code) {
                return response;
            }
        }
        return ERROR;
    }

    @NonNull
    public static String toLogString(@NonNull BillingResult result) {
        // Prints the enum name, e.g. code 7 gives "ITEM_ALREADY_OWNED reason:" followed by the
        // debug message.
        return from(result) + " reason:" + result.getDebugMessage();
    }
}
