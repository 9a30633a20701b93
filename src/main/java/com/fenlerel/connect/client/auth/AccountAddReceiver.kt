/*
 * Listens for the accounts-changed broadcast and asks the login host to refresh its user when the
 * broadcast's token keys differ from the current ones. Registration happens on the first read of
 * initGuard's value, which also initializes the password change receiver.
 */
package com.fenlerel.connect.client.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.cloud.api.AppHost
import com.fenlerel.android.BaseApplication

object AccountAddReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts that arrive before registration has completed are ignored.
        if (initLazy.isInitialized()) {
            val tokenKeys = intent.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS")
            if (tokenKeys != getTokenKeys())
                (BaseApplication.getLoginInstance() as AppHost).refreshUser(null)
        }
    }

    // Registers this receiver once, together with the password change receiver
    private val initLazy:
            Lazy<Unit> = lazy {
        val application = BaseApplication.get()!!

        try {
            application.registerReceiver(AccountAddReceiver, IntentFilter("com.fenlerel.connect.client.auth.FENLEREL_ACCOUNTS_CHANGED"))

            PasswordChangeReceiver.ensureInitialized()
        } catch (ex1: Throwable) {
            // Undoes a partial registration and keeps any unregister error as suppressed, so the
            // original failure is rethrown and the lazy is retried on next access.
            try {
                application.unregisterReceiver(AccountAddReceiver)
            } catch (ex2: Throwable) {
                ex1.addSuppressed(ex2)
            }

            throw ex1
        }
    }

    val initGuard: Lazy<Unit> = initLazy
}
