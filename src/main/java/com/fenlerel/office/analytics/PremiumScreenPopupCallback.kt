/*
 * An EulaController that, when shown, attaches a DismissOnResume to the activity's DialogHost to
 * open the premium screen with the given PremiumScreenShown. It then reports a false result to its
 * listener right away.
 */
package com.fenlerel.office.analytics

import android.app.Activity
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.DialogHost
import com.fenlerel.libfilemng.EulaController
import com.fenlerel.monetization.tracking.PremiumScreenShown
import app.accounts.ops.DismissOnResume
import app.browser.extras.PendingOpActivity

class PremiumScreenPopupCallback(private val premiumScreenShown: PremiumScreenShown) :
    EulaController {
    /**
     * Exposed as a plain field to Java callers.
     */
    @JvmField
    var handler: EulaController.ResultListener? = null

    override fun setListener(handler: EulaController.ResultListener) {
        this.handler = handler
    }

    override fun dismiss() {
        handler?.onResult(this, false)
    }

    override fun show(activity: Activity?) {
        Debug.wtf(true)
        val host = DialogHost.from(activity)
        if (host != null) {
            // The activity must be a PendingOpActivity, or this cast throws ClassCastException.
            val pendingOpActivity = activity as PendingOpActivity
            host.attach(DismissOnResume({ pendingOpActivity.showPremiumScreen(premiumScreenShown) }, activity))
        } else {
            Debug.wtf("popupHandler is null fb: false " + activity.javaClass)
        }
        // Runs after either branch, so every show ends with the listener receiving false.
        dismiss()
    }
}
