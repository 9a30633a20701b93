package com.fenlerel.connect.client.auth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.WorkerThread
import com.fenlerel.android.AppContext

object PasswordChangeReceiver : BroadcastReceiver() {
    private val initLazy = lazy<Unit> {
        AppContext.get().run {
            try {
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
    private val initGuard by initLazy

    override fun onReceive(context: Context, intent: Intent) {
        if (!initLazy.isInitialized())
            return
        val tokenKeys = intent.getStringExtra("com.fenlerel.connect.client.auth.TOKEN_KEYS")
        if (tokenKeys != currentTokenKeys && AppContext.loginInstance().isLoggedIn())
            AppContext.loginInstance().logout(false, false, null)
    }

    @WorkerThread 
    public fun ensureInitialized() {
        initGuard 
    }
}
