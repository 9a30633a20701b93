/*
 * Refreshes the signed-in user once every visible account is gone, listening only after
 * ensureInitialized has registered it with the account manager.
 */
package com.fenlerel.connect.client.auth

import app.cloud.api.AppHost
import com.fenlerel.android.BaseApplication
import android.accounts.Account
import android.accounts.OnAccountsUpdateListener
import androidx.annotation.WorkerThread
import com.fenlerel.android.ui.Debug

object AccountRemoveListener : OnAccountsUpdateListener {
    /**
     * On failure the listener is removed, any cleanup error is suppressed onto the original, and
     * the original is rethrown; the lazy stays uninitialized, so a later call retries.
     */
    private val initLazy = lazy {
        accountManager.run {
            try {
                registerAccountsListener()
                AccountAddReceiver.initGuard.value
            } catch (t: Throwable) {
                try {
                    removeOnAccountsUpdatedListener(AccountRemoveListener)
                    Debug.assertNow()
                } catch (t2: Throwable) {
                    t.addSuppressed(t2)
                }
                throw t
            }
        }
    }

    @Suppress("UNUSED")
    private val initGuard by initLazy

    @WorkerThread
    fun ensureInitialized() {
        initGuard
    }

    override fun onAccountsUpdated(accounts: Array<Account>) {
        // Updates that arrive before registration finishes are ignored.
        if (!initLazy.isInitialized() || accounts.isNotEmpty())
            return

        (BaseApplication.getLoginInstance() as AppHost).refreshUser(null)
    }
}
