/*
 * Adds a readiness query to the billing result callback.
 */
package com.fenlerel.registration2;

public interface BillingStatusListener extends BillingResultListener {
    boolean isReady();
}
