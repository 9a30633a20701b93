/*
 * Signs in with an account on AccountManagerContext and waits 5000 ms for each pending request. It
 * runs callback directly when that path is unavailable, times out or fails.
 */
package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.os.Build
import com.fenlerel.connect.client.connect.ConnectClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

internal suspend fun CoroutineScope.signInWithRetry(
    callback: Runnable,
    connect: ConnectClient,
    account: Account,
    fallback: Runnable,
) {
    if (Build.VERSION.SDK_INT < 23 || accountManagerFailed || isAccountAuthenticatorDisabled()) {
        // forward callback
        callback.run()
    } else {
        // the bound keeps the computed timeout within the range of Long
        pendingRequests = (pendingRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val thisRequest = pendingRequests
        try {
            val future = async(AccountManagerContext) {
                signInWithAccountAfterInit(connect, account, fallback)
            }
            // For example, the second overlapping request waits up to 10000 ms.
            val timeout = thisRequest * 5000L
            withTimeout(timeout) {
                awaitFuture(future)
            }
        } catch (t: Throwable) {
            // A timeout or an error also sends later calls straight to callback.
            accountManagerFailed = true
            callback.run() // forward callback
        } finally {
            // Clamping before subtracting keeps the counter from dropping below zero.
            pendingRequests = pendingRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
    }
}
