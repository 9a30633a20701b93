/*
 * An EulaController that, when shown, attaches a DismissOnResume to the activity's DialogHost to
 * launch the wrapped Intent from that activity. It then reports a false result to its listener at
 * once.
 */
package com.fenlerel.office.analytics

import android.app.Activity
import android.content.Intent
import com.fenlerel.android.ui.Debug
import com.fenlerel.libfilemng.DialogHost
import com.fenlerel.libfilemng.EulaController
import app.accounts.ops.DismissOnResume
import app.browser.extras.PendingOpActivity

class IntentPopupCallback(private val intent: Intent) : EulaController {
    var handler: EulaController.ResultListener? = null

    override fun setListener(handler: EulaController.ResultListener) {
        this.handler = handler
    }

    override fun show(activity: Activity?) {
        val host = DialogHost.from(activity)
        if (host != null) {
            // A host was found, but the activity must also be a PendingOpActivity, or this cast
            // throws ClassCastException.
            val pendingOpActivity = activity as PendingOpActivity
            host.attach(
                DismissOnResume(
                    { pendingOpActivity.startActivity(intent) },
                    activity
                )
            )
        } else Debug.wtf("popupHandler is null fb: false " + activity.javaClass)
        // Runs whether or not a host was found, so the listener always gets false. A listener set
        // after show receives nothing.
        dismiss()
    }

    override fun dismiss() {
        handler?.onResult(this, false)
    }
}
