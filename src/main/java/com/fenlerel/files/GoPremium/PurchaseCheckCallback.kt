/*
 * Reports feature-loading results to the optional BillingResultListener only while
 * settings.isEnabled(1) is true: OK when features load and ERROR on failure.
 */
package com.fenlerel.files.GoPremium

import debug.DebugSettings
import com.fenlerel.connect.common.api.Payments
import com.fenlerel.connect.common.io.ApiException
import com.fenlerel.login.ILogin
import com.fenlerel.registration2.BillingResponse
import com.fenlerel.registration2.BillingResultListener

class PurchaseCheckCallback(val settings: DebugSettings, val resultListener: BillingResultListener?): ILogin.Callbacks.FeaturesListener {

    override fun onFeaturesLoaded(featuresResult: Payments.BulkFeatureResult): Long {
        if (settings.isEnabled(1)) {
            resultListener?.onResult(BillingResponse.OK);
        }

        // Returns expires.time, or -1 when user or expires is null.
        return featuresResult.user?.expires?.time ?: -1
    }

    override fun onError(e: ApiException?) {
        if (settings.isEnabled(1)) {
            resultListener?.onResult(BillingResponse.ERROR)
        }
    }

}
