package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.accounts.OnAccountsUpdateListener
import androidx.annotation.WorkerThread
import com.fenlerel.android.AppContext
import com.fenlerel.android.ui.Debug
import flags.AppFlags

object AccountRemoveListener : OnAccountsUpdateListener {
    private val initLazy = lazy {
        accountManager.run {
            try {
                registerAccountsListener()
                AccountAddReceiver.ensureInitialized()
            } catch (t: Throwable) {
                try {
                    removeOnAccountsUpdatedListener(AccountRemoveListener)
                    Debug.assertNot(AppFlags.force())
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
        if (!initLazy.isInitialized() || accounts.isNotEmpty())
            return

        AppContext.loginInstance().refreshUser(null)
    }
}
