/*
 * Builds a new LifecycleReceiver for the login sync complete action on each call. Its
 * LoginSyncCompleteIntentListener hands the callback the login key extra, which may be null.
 */
package com.fenlerel.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import broadcast.IntentListenerBroadcaster
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall

class LoginSyncCompleteReceiverFactory(
    private val lifecycleOwner: LifecycleOwner,
    private val startEvent: Lifecycle.Event,
    private val callback: (String?) -> Unit
) : () -> LifecycleReceiver {

    override operator fun invoke(): LifecycleReceiver {
        // Unlike the account data listener, this one filters nothing, so every intent it is given
        // reaches the callback, even one without a key.
        return LifecycleReceiver(
            lifecycleOwner,
            "com.fenlerel.login.LOGIN_SYNC_COMPLETE",
            IntentListenerBroadcaster.DEFAULT,
            startEvent,
            StartCall.ALL,
            LoginSyncCompleteIntentListener(callback)
        )
    }
}
