package com.fenlerel.connect.client.auth

import android.accounts.Account
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.connect.ConnectEvent
import com.fenlerel.connect.client.connect.ConnectManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import login.ProfileNames

internal suspend fun autoSignIn(connect: ConnectManager, orphanedAccountId: String, callback: Runnable) {
    withContext(Dispatchers.Main) {
        try {
            connect.dispatchEvent(ConnectEvent.Type.loggedOut, orphanedAccountId, ProfileNames(true))
        } catch (t: Throwable) {
            Debug.reportError(t)
        }
        launchAutoSignIn(connect, callback)
    }
}

// Signs in through the account manager; callback runs directly where it is unavailable or fails.
internal fun launchSignIn(connect: ConnectManager, account: Account, tokenKeys: List<String>?, index: Int, callback: Runnable) {
    if (tokenKeys != null) {
        launchAccountManager(callback) {
            AccountRemoveListener.ensureInitialized()
            signInAccountTokens(accountManager, connect, account, tokenKeys, index, callback)
        }
    } else {
        launchAccountManager(callback) {
            AccountRemoveListener.ensureInitialized()
            signInAccount(accountManager, connect, account, callback)
        }
    }
}
