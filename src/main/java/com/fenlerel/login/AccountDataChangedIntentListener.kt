package com.fenlerel.login

import android.content.Intent

/** Passes the changed keys of an account data broadcast on, if there are any. */
class AccountDataChangedIntentListener(private val callback: (ArrayList<String>) -> Unit) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        val changedKeys = intent.getStringArrayListExtra("com.fenlerel.login.CHANGED_KEYS")
        // A missing or empty key list is ignored, so the callback always gets at least one key.
        if (!changedKeys.isNullOrEmpty()) {
            callback(changedKeys)
        }
    }
}
