/*
 * Makes sure AccountRemoveListener is initialized, then signs in with the optional account through
 * the shared accountManager.
 */
package com.fenlerel.connect.client.auth

import android.accounts.Account
import com.fenlerel.connect.client.connect.ConnectClient

internal fun signInWithAccountAfterInit(
    connect: ConnectClient,
    account: Account?,
    callback: Runnable
) {
    AccountRemoveListener.ensureInitialized()
    signInWithAccount(accountManager, connect, account, callback)
}
