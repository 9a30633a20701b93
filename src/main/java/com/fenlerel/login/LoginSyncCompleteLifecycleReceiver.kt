/*
 * Passes the login key from LOGIN_SYNC_COMPLETE broadcasts to the callback. The parent class
 * rebuilds this listener for each logged-in account.
 */
package com.fenlerel.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import broadcast.IntentListenerBroadcaster
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall

class LoginSyncCompleteLifecycleReceiver(
    lifecycleOwner: LifecycleOwner,
    startEvent: Lifecycle.Event,
    callback: (String?) -> Unit
) : ConnectEventLifecycleReceiver(
    lifecycleOwner,
    {
        LifecycleReceiver(
            lifecycleOwner,
            "com.fenlerel.login.LOGIN_SYNC_COMPLETE",
            IntentListenerBroadcaster.DEFAULT,
            startEvent,
            StartCall.ALL
        ) {
            // The callback gets null when the broadcast has no login key extra.
            callback(it.getStringExtra("com.fenlerel.login.LOGIN_KEY"))
        }
    }
)
