/*
 * Listens for the ACCOUNT_CHANGED broadcast through a LifecycleReceiver tied to the given owner
 * and start event. The callback runs only when the login account id differs from the last id seen.
 * Broadcasts that repeat the same account are ignored. close releases the underlying receiver.
 */
package com.fenlerel.login

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import broadcast.IntentListenerBroadcaster
import com.fenlerel.android.BaseApplication
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall
import java.io.Closeable

class AccountChangedLifecycleReceiver(
    lifecycleOwner: LifecycleOwner,
    startEvent: Lifecycle.Event,
    callback: (Intent) -> Unit
) : Closeable {

    /**
     * The baseline is taken at construction, so the first broadcast is compared with the id
     * current at that moment.
     */
    private var accountId = BaseApplication.getLoginInstance().accountId
    private val lifecycleReceiver = LifecycleReceiver(
        lifecycleOwner,
        "com.fenlerel.login.ACCOUNT_CHANGED",
        IntentListenerBroadcaster.DEFAULT,
        startEvent,
        StartCall.LAST
    ) {
        val oldId = accountId
        val currentId = BaseApplication.getLoginInstance().accountId

        // Only notify when the account id actually changed
        if (oldId != currentId) {
            // Moving the baseline forward makes a switch from A to B report once, and a later A to
            // B broadcast is skipped.
            accountId = currentId
            // The previous id travels as an extra, so the callback can tell which account was
            // left.
            callback(it.putExtra("com.fenlerel.login.OLD_ACCOUNT_ID", oldId))
        }
    }

    override fun close() =
        lifecycleReceiver.close()
}
