package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.RestrictTo
import com.fenlerel.connect.client.connect.ConnectClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeout

/**
 * Signs in through the account manager with a timeout of 5 seconds for every account manager
 * call in progress. When a call throws or times out, [callback] runs instead and the account
 * manager is not used again for the lifetime of the current process.
 */
@AnyThread
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal suspend fun CoroutineScope.launchSignInWithTimeout(
    callback: Runnable,
    connect: ConnectClient,
    account: Account?,
    signInCallback: Runnable,
) {
    if (Build.VERSION.SDK_INT < 23 || accountManagerFailed || isAccountAuthenticatorDisabled) {
        callback.run()
        return
    }
    // Bounded so that the timeout multiplication below cannot overflow
    val callCount = (accountManagerCallCount + 1).coerceIn(1L, 1844674407370955L)
    accountManagerCallCount = callCount
    val timeoutMillis = 5000L * callCount
    try {
        val accountManagerTask = async(getAccountManagerContext()) {
            AccountRemoveListener.ensureInitialized()
            val am = accountManager()

            signInWithAccount(am, connect, account, signInCallback)
        }
        withTimeout(timeoutMillis) {
            awaitSignInResult(accountManagerTask)
        }
    } catch (e: Throwable) {
        accountManagerFailed = true
        callback.run()
    } finally {
        accountManagerCallCount = accountManagerCallCount.coerceIn(1L, 1844674407370955L) - 1
    }
}
