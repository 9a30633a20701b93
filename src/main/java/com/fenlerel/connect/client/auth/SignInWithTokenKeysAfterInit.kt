/*
 * Makes sure AccountRemoveListener is initialized, then signs in using tokenKeys from index
 * onward, passing accountManager and the callback along.
 */
package com.fenlerel.connect.client.auth

import android.accounts.Account
import com.fenlerel.connect.client.connect.ConnectClient

internal fun signInWithTokenKeysAfterInit(
    connect: ConnectClient,
    account: Account,
    tokenKeys: MutableList<String>,
    index: Int,
    callback: Runnable,
) {
    AccountRemoveListener.ensureInitialized()
    signInWithTokenKeys(accountManager, connect, account, tokenKeys, index, callback)
}
