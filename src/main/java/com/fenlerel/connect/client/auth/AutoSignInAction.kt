/*
 * Reports the orphaned account ID to the connect client as a logged-out event with
 * LoginFlag(true), then starts automatic sign-in with the callback.
 */
package com.fenlerel.connect.client.auth

import app.connect.tasks.LoginFlag
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.connect.ConnectClient
import com.fenlerel.connect.client.connect.ConnectEvent

internal fun autoSignInAction(connect: ConnectClient, orphanedAccountId: String, callback: Runnable) {
    try {
        connect.notifyEvent(
            ConnectEvent.Type.loggedOut,
            orphanedAccountId,
            LoginFlag(true)
        )
    } catch (e: Throwable) {
        // A failure while notifying is only logged, so launchAutoSignIn below still runs.
        Debug.wtf(e)
    }

    launchAutoSignIn(connect, callback)
}
