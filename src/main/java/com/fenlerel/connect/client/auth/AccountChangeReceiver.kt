/*
 * Reacts to the login-accounts-changed broadcast by fetching login accounts in a coroutine and
 * passing them to AccountRemoveListener. It fetches only on Android M or later, while no earlier
 * fetch has failed and the authenticator is enabled, and gives up after a timeout.
 */
package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class AccountChangeReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.action != AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION) {
                return
            }
            MainScope().launch {
                var accounts: Array<Account>? = null

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !accountManagerFailed && !isAccountAuthenticatorDisabled()) {
                    // Clamping keeps requests * 5000 within Long range; if two fetches are already
                    // pending, requests is 3 and the wait is 15000 ms.
                    activeRequests = (activeRequests + 1L).coerceIn(1L, Long.MAX_VALUE / 5000)
                    val requests = activeRequests
                    try {
                        val future = async(getAccountManagerDispatcher()) {
                            AccountRemoveListener.ensureInitialized()

                            getAccountManager().getLoginAccounts()
                        }
                        // The timeout grows with the number of pending requests
                        accounts = withTimeoutOrNull(requests * 5000L) {
                            future.await()
                        }
                    } catch (ex: Throwable) {
                        // Once set, this flag makes the check above skip every later fetch.
                        accountManagerFailed = true
                    } finally {
                        activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1L
                    }
                }

                // A timeout or failure leaves accounts null, so the listener is not notified.
                if (accounts != null) {
                    AccountRemoveListener.onAccountsUpdated(accounts)
                }
            }
        } catch (ex: Throwable) {
        }
    }
}
