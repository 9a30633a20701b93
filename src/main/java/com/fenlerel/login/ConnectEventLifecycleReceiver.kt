/*
 * Keeps one receiver scoped to the account. A watcher started at ON_CREATE rebuilds that receiver
 * from creator on every account-id change, or drops it once logged out. close tears down both.
 */
package com.fenlerel.login

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.fenlerel.android.BaseApplication
import com.fenlerel.util.LifecycleReceiver
import java.io.Closeable

open class ConnectEventLifecycleReceiver(
    lifecycleOwner: LifecycleOwner,
    creator: () -> LifecycleReceiver
) : Closeable {

    /**
     * This stays null until the first account change after construction, because creator runs only
     * in the callback.
     */
    private var receiver: LifecycleReceiver? = null
    private val accountChangedReceiver = AccountChangedLifecycleReceiver(
        lifecycleOwner,
        Lifecycle.Event.ON_CREATE
    ) {
        // Replace the receiver for the new account and close the previous one
        receiver.also {
            // The old receiver, captured by also, is closed only after its replacement is
            // assigned.
            receiver = if (BaseApplication.getLoginInstance().isLoggedIn) {
                creator()
            } else {
                null
            }
        }?.close()
    }

    /**
     * Marked final so subclasses cannot skip closing the account watcher.
     */
    final override fun close() {
        receiver?.apply {
            receiver = null
            close()
        }
        accountChangedReceiver.close()
    }
}
