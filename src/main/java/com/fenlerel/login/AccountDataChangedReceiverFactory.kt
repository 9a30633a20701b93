/*
 * Builds a new LifecycleReceiver for the account data changed action on each call. Its
 * AccountDataChangedIntentListener calls the callback only when the changed keys list is present
 * and non-empty.
 */
package com.fenlerel.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import broadcast.IntentListenerBroadcaster
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall

class AccountDataChangedReceiverFactory(
    private val lifecycleOwner: LifecycleOwner,
    private val startEvent: Lifecycle.Event,
    private val callback: (ArrayList<String>) -> Unit
) : () -> LifecycleReceiver {

    override fun invoke(): LifecycleReceiver {
        // Each invoke creates a separate receiver and listener, but they all share the same
        // callback.
        return LifecycleReceiver(
            lifecycleOwner,
            "com.fenlerel.login.ACCOUNT_DATA_CHANGED",
            IntentListenerBroadcaster.DEFAULT,
            startEvent,
            StartCall.ALL,
            AccountDataChangedIntentListener(callback)
        )
    }
}
