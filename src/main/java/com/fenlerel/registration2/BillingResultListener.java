/*
 * Callback that receives a billing response and may be invoked from any thread.
 */
package com.fenlerel.registration2;

import androidx.annotation.AnyThread;

public interface BillingResultListener {
    @AnyThread
    void onResult(BillingResponse result);
}
