/*
 * A bound service that hands the system the binder of one AccountAuthenticator per service
 * instance, created in onCreate so onBind reuses it.
 */
package com.fenlerel.connect.client.auth

import app.account.AccountAuthenticator
import android.app.Service
import android.content.Intent
import android.os.IBinder

class AccountAuthenticatorService : Service() {
    private val accountAuthenticator = lazy { AccountAuthenticator(this) }

    override fun onBind(intent: Intent): IBinder {
        return accountAuthenticator.value.iBinder
    }

    override fun onCreate() {
        super.onCreate()
        // Creates the authenticator as soon as the service starts
        val value = accountAuthenticator.value
    }
}
