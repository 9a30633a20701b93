/*
 * Delivers the changed-key list from ACCOUNT_DATA_CHANGED broadcasts. The listener is built only
 * while a user is logged in, and the parent recreates it on each account change.
 */
package com.fenlerel.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import broadcast.IntentListenerBroadcaster
import com.fenlerel.util.LifecycleReceiver
import com.fenlerel.util.StartCall

class AccountDataChangedLifecycleReceiver(
    lifecycleOwner: LifecycleOwner,
    startEvent: Lifecycle.Event,
    callback: (ArrayList<String>) -> Unit
) : ConnectEventLifecycleReceiver(
    lifecycleOwner,
    {
        LifecycleReceiver(
            lifecycleOwner,
            "com.fenlerel.login.ACCOUNT_DATA_CHANGED",
            IntentListenerBroadcaster.DEFAULT,
            startEvent,
            StartCall.ALL
        ) {
            val keys = it.getStringArrayListExtra("com.fenlerel.login.CHANGED_KEYS")

            // A missing or empty key list is dropped, so the callback never receives an empty
            // list.
            if (!keys.isNullOrEmpty()) {
                callback(keys)
            }
        }
    }
)
