/*
 * Sends a logged-out event for the orphaned account, then starts automatic sign-in, which receives
 * the callback.
 */
package com.fenlerel.connect.client.auth

import app.auth.SignInState
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.connect.ConnectClient
import com.fenlerel.connect.client.connect.ConnectEvent

internal fun autoSignInAfterLogout(
    connect: ConnectClient,
    orphanedAccountId: String,
    callback: Runnable,
) {
    try {
        connect.dispatchEvent(ConnectEvent.Type.loggedOut, orphanedAccountId, SignInState(true))
    } catch (e: Throwable) {
        Debug.wtf(e)
    }
    // This runs even when dispatch throws, because that error is only logged.
    connect.launchAutoSignIn(callback)
}
