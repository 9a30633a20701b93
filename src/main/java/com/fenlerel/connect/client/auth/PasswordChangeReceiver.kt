/*
 * Reacts to a password-change broadcast by updating the user through connectManager, the way
 * switchAccount does without an account, once ensureInitialized has registered the receiver.
 */
package com.fenlerel.connect.client.auth

import app.cloud.api.AppHost
import app.connect.login.ProfileNames
import com.fenlerel.android.BaseApplication
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.WorkerThread
object PasswordChangeReceiver : BroadcastReceiver() {
    @JvmField
    val receiverLazy = lazy<Unit> {
        BaseApplication.get()!!.run {
            try {
                // If registering throws, the receiver is unregistered, a cleanup error is
                // suppressed onto the original, and the original is rethrown so a later call can
                // retry.
                registerReceiver(PasswordChangeReceiver, IntentFilter("com.fenlerel.connect.client.auth.FENLEREL_PASSWORD_CHANGED"))
            } catch (t: Throwable) {
                try {
                    unregisterReceiver(PasswordChangeReceiver)
                } catch (t2: Throwable) {
                    t.addSuppressed(t2)
                }
                throw t
            }
        }
    }

    @Suppress("UNUSED")
    private val initGuard by receiverLazy

    override fun onReceive(context: Context, intent: Intent) {
        if (!receiverLazy.isInitialized())
            return
        val tokenKeys = intent.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS")
        // Acts only for a logged-in user whose stored token keys differ from the broadcast's; both
        // null counts as equal.
        if (tokenKeys != getTokenKeys() && BaseApplication.getLoginInstance().isLoggedIn())
            (BaseApplication.getLoginInstance() as AppHost).connectManager.updateUser(false, false, null, false, ProfileNames(true))
    }

    @WorkerThread 
    public fun ensureInitialized() {
        initGuard 
    }
}
