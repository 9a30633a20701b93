/*
 * Ensures AccountRemoveListener is initialized and gets the account manager. It then passes the
 * manager, the account, the token keys, the start index and the callback to signInWithTokenKeys.
 * Must run on a background thread.
 */
package com.fenlerel.connect.client.auth

import android.accounts.Account
import androidx.annotation.WorkerThread
import com.fenlerel.connect.client.connect.ConnectClient

/**
 * Call only in background thread.
 */
@WorkerThread
internal fun launchSignInTokenKeysAction(connect: ConnectClient, account: Account?, tokenKeys: List<String>?, index: Int, callback: Runnable) {
    AccountRemoveListener.ensureInitialized()
    val am = accountManager()

    signInWithTokenKeys(am, connect, account, tokenKeys, index, callback)
}
