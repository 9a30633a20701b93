package com.fenlerel.login

import android.content.Intent

/** Passes the login key of a sync complete broadcast on. */
class LoginSyncCompleteIntentListener(private val callback: (String?) -> Unit) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        // Unlike the data-changed listener, a missing key is passed on as null.
        val loginKey = intent.getStringExtra("com.fenlerel.login.LOGIN_KEY")
        callback(loginKey)
    }
}
