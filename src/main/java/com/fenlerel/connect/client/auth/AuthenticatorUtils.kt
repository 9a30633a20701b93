/*
 * Moves the Connect API token between an in-memory cache, shared preferences and the Android
 * account manager. Each launch function starts on the main thread and checks three conditions: the
 * platform is below Android M, accountManagerFailed is set, or the authenticator is disabled. If
 * none holds, it runs its account manager work on one shared single-thread dispatcher and waits
 * for it under a timeout that grows with the number of requests in flight. Any exception or
 * timeout sets accountManagerFailed, and while it stays set every launch function uses
 * getCachedToken and cacheToken instead. Callbacks run on the main thread, either directly in the
 * main scope or posted to the main handler.
 */
package com.fenlerel.connect.client.auth

import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import com.fenlerel.android.BaseApplication
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration
import com.fenlerel.connect.client.connect.ConnectManager
import com.fenlerel.connect.common.beans.UserProfile
import com.fenlerel.connect.common.io.CommandServer
import com.fenlerel.soldatra.R
import app.account.ConnectTokenRunnable
import app.connect.login.FeatureFlags
import app.connect.login.ProfileNames
import app.remote.ApiResult
import app.connect.ConnectLog
import app.connect.ConnectPrefs
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// All account manager calls run one after another on a single thread
@get:MainThread
val accountManagerCoroutineContext: CoroutineContext by lazy {
    // With one thread, a later request queues behind earlier ones, which is why the launch
    // functions scale their timeout by activeRequests. The SupervisorJob here becomes the parent
    // of each async started with this context. So one failed call does not cancel the others, and
    // a caller's timeout stops its wait without cancelling the queued call.
    Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob()
}
/**
 * Number of launch requests waiting on the account manager thread. It is changed only inside
 * main-scope coroutines and clamped to at most Long.MAX_VALUE / 5000 on increment, so requests *
 * 5000 cannot overflow.
 */
var activeRequests = 0L
/**
 * Set true by each launch function when its account manager work throws or times out. While it is
 * true, the launch functions skip the account manager, and cacheToken keeps non-null tokens only
 * in memory.
 */
@Volatile
var accountManagerFailed = false

// Scope of the launch functions: their callbacks are main-thread callbacks
private val mainScope = MainScope()

// In-memory token, first loaded from ConnectManager on access
private val cachedToken = object {
    // Value of accountManagerFailed seen by the previous getCachedToken or cacheToken call, used
    // to detect the first call after the flag turns true.
    var wasFailed = false
    var token: ApiTokenAndExpiration? = null
    // Loads once, locked on this same object; both accessors read init.value before touching
    // token, so a late load cannot overwrite a token set earlier.
    val init = lazy(this) { token = ConnectManager.loadCachedToken() }
}

/**
 * Posts the runnables to the main handler in list order, then empties the list so a later flush
 * does not post them again.
 */
fun flushPendingCallbacks(pendingCallbacks: MutableList<Runnable>) {
    for (runnable in pendingCallbacks) {
        BaseApplication.mainHandler.post(runnable)
    }
    pendingCallbacks.clear()
}

@AnyThread
fun getCachedToken(): ApiTokenAndExpiration? {
    synchronized(cachedToken) {
        // A single read of the volatile flag, so the transition check and the stored wasFailed
        // agree.
        val shouldLog = accountManagerFailed
        // true on the first access after the account manager has failed
        val shouldSync = !cachedToken.wasFailed && shouldLog
        cachedToken.wasFailed = shouldLog
        cachedToken.init.value
        var token = cachedToken.token
        if (token == null) {
            // The preferences copy is read only at the failure transition; a missing, unreadable
            // or undeserializable value leaves token null.
            if (shouldSync) {
                (try {
                    authPreferences().getString(tokenKey, null)
                } catch (_: Throwable) {
                    null
                })?.let { v ->
                    val t = deserializeToken(v)
                    if (t != null) {
                        token = t
                        cachedToken.token = t
                    }
                }
            }
        }
        // Accounts are cleared once, at the failure transition, and any error is ignored so the
        // token is still returned.
        if (shouldSync) {
            try {
                clearAccounts()
            } catch (_: Throwable) {
            }
        }
        return token
    }
}

@AnyThread
fun isAccountAuthenticatorDisabled(): Boolean {
    return try {
        // Equivalent to: the feature flag is enabled, or the resource flag is false. Any
        // exception, such as BaseApplication.get() returning null, also counts as disabled.
        !(!(FeatureFlags.isEnabled("is-account-authenticator-ignored")) && (BaseApplication.get()!!.resources.getBoolean(R.bool.is_account_authenticator_enabled)))
    } catch (_: Throwable) {
        true
    }
}

@AnyThread
fun cacheToken(token: ApiTokenAndExpiration?) {
    synchronized(cachedToken) {
        val shouldLog = accountManagerFailed
        val shouldSync = !cachedToken.wasFailed && shouldLog
        cachedToken.wasFailed = shouldLog
        cachedToken.init.value
        cachedToken.token = token
        // Null always deletes the stored key. A non-null token is written as JSON only while the
        // account manager has not failed; an IOException is logged and the in-memory token is
        // kept.
        if (token == null || !shouldLog) {
            if (token == null) {
                BaseApplication.get()!!.getSharedPreferences("com.fenlerel.connect.client.connect.d", 0).edit().remove("com.fenlerel.connect.client.connect.ApiTokenAndExpiration").apply()
            } else
                try {
                    ConnectPrefs.putString("com.fenlerel.connect.client.connect.ApiTokenAndExpiration", CommandServer.MAPPER.writeValueAsString(token))
                } catch (e: IOException) {
                    ConnectLog.log("error writing mapped object", e)
                }
        }
        if (shouldSync) {
            try {
                clearAccounts()
            } catch (_: Throwable) {
            }
        }
    }
}

@AnyThread
fun launchGetToken(callback: (token: ApiTokenAndExpiration?) -> Unit): Job {
    return mainScope.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            callback(getCachedToken())
            return@launch
        }
        // Example: with nothing else in flight this becomes 1 and the wait is 5000 ms; a second
        // request started while the first is pending gets 2 and waits 10000 ms.
        activeRequests = (activeRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val requests = activeRequests
        var token: ApiTokenAndExpiration? = null
        try {
            val job = async(accountManagerCoroutineContext) {
                AccountRemoveListener.ensureInitialized()
                val am = getAccountManager()
                val account = getAccount(am)
                // The in-memory token wins; the account is read only when nothing is cached.
                getCachedToken() ?: account?.let { readToken(am, it) }
            }
            // every pending request adds another 5 seconds to the timeout
            token = withTimeout(requests * 5000L) {
                job.await()
            }
        } catch (_: Throwable) {
            // Any failure, including the TimeoutCancellationException from withTimeout, lands
            // here, and the answer falls back to the cache.
            accountManagerFailed = true
            token = getCachedToken()
        } finally {
            // Clamping before the decrement keeps the counter from going below zero.
            activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
        callback(token)
    }
}

// Wraps a callback so that only its first run takes effect
private fun runOnce(callback: Runnable): Runnable {
    val ran = AtomicBoolean(false)
    return Runnable { if (ran.compareAndSet(false, true)) callback.run() }
}

@AnyThread
fun launchAutoSignIn(connect: ConnectManager, @MainThread callback: Runnable): Job {
    // After a timeout the catch below runs the callback directly, while the account thread may
    // still post it later; the wrap lets only the first run take effect.
    val callback = runOnce(callback)
    return mainScope.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            callback.run()
            return@launch
        }
        activeRequests = (activeRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val requests = activeRequests
        try {
            val job = async(accountManagerCoroutineContext) {
                AccountRemoveListener.ensureInitialized()
                val am = getAccountManager()
                val account = getAccount(am)
                val accountType = account?.let { getAccountId(am, it) }
                val profile = connect.getUser()?.token
                val apiToken = profile?.getApiToken()
                val accountId = apiToken?.getAccountId()
                val accountIdPref = authPreferences().getString(KEY_ACCOUNT_ID, null)
                val tokenPref = authPreferences().getString(tokenKey, null)
                // token is non-null only when getAccountId found nothing and the stored
                // authenticator package differs from the current authenticator's. In that case the
                // user's profile, or else the preferences token, is moved into the account
                // manager.
                val token = when {
                    (accountType != null) -> null
                    else -> {
                        val prefs = authPreferences()
                        val tokenAuthenticatorPackageName = prefs.getString("com.fenlerel.connect.client.auth.AUTHENTICATOR_PACKAGE_NAME", null)
                        when {
                            (tokenAuthenticatorPackageName != null) && (tokenAuthenticatorPackageName != getAuthenticator(am)?.packageName) -> {
                                profile ?: tokenPref?.let { deserializeToken(it) }
                            }

                            else -> null
                        }
                    }
                }
                when {
                    (token != null) -> {
                        saveToken(am, account, token, false)
                        BaseApplication.mainHandler.post(ConnectTokenRunnable(accountId, connect, token, callback))
                    }

                    (accountIdPref != null) && (accountIdPref != accountType) && (accountIdPref != accountId) -> {
                        // This runs when the stored account id matches neither the account manager
                        // nor the signed-in user. Accounts are cleared and autoSignIn runs on
                        // Dispatchers.Default, outside the timeout below.
                        clearAccounts()
                        CoroutineScope(Dispatchers.Default).launch {
                            autoSignIn(connect, accountIdPref, callback)
                        }
                    }

                    (accountType == null) -> {
                        when {
                            (accountId == null) -> BaseApplication.mainHandler.post(callback)
                            (getCachedToken() != null) -> {
                                // profile is non-null here because accountId, derived from it, is
                                // non-null.
                                saveToken(am, account, profile!!, false)
                                BaseApplication.mainHandler.post(callback)
                            }

                            else -> switchAccount(connect, null, callback)
                        }
                    }

                    (accountId == null) -> {
                        // accountType is non-null in this branch, so account is too.
                        val existingToken = readToken(am, account)
                        when {
                            (existingToken != null) -> {
                                BaseApplication.mainHandler.post {
                                    connect.setApiToken(existingToken)
                                    callback.run()
                                }
                            }

                            else -> signInWithAccount(am, connect, account, callback)
                        }
                    }

                    (accountType == accountId) -> {
                        when {
                            (tokenPref == null) -> {
                                // Earlier branches ruled out a null accountType or accountId, so
                                // here both are equal and non-null, which means apiToken and
                                // account exist.
                                val ssoToken = apiToken!!
                                ConnectLog.log("signInBySso", ssoToken.getAccountId())
                                val task = connect.ApiTokenCallback(null, ProfileNames(true))
                                BaseApplication.mainHandler.post { task.onResult(ApiResult(ssoToken)) }
                            }

                            else -> refreshToken(am, account!!, profile)
                        }
                        // Posted after the onResult task, so the main handler runs the callback
                        // second.
                        BaseApplication.mainHandler.post(callback)
                    }

                    else -> switchAccount(connect, account, callback)
                }
            }
            // The job's result is unused; only whether it completes within the timeout matters.
            withTimeout(requests * 5000L) {
                job.await()
            }
        } catch (_: Throwable) {
            accountManagerFailed = true
            callback.run()
        } finally {
            activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
    }
}

/**
 * Returns no Job. On every path the callback receives value itself, whether it was saved to the
 * account manager or only cached.
 */
@AnyThread
fun launchSetToken(connect: ConnectManager, value: ApiTokenAndExpiration?, isUpdate: Boolean, callback: (result: ApiTokenAndExpiration?) -> Unit) {
    mainScope.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            cacheToken(value)
            callback(value)
            return@launch
        }
        activeRequests = (activeRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val requests = activeRequests
        var result: ApiTokenAndExpiration? = null
        try {
            val job = async(accountManagerCoroutineContext) {
                AccountRemoveListener.ensureInitialized()
                val am = getAccountManager()
                val account = getAccount(am)
                when {
                    (value != null) -> saveToken(am, account, value, isUpdate)
                    // no value: the stored token is cleared (sign-out)
                    else -> saveTokenData(am, account, null, null, isUpdate)
                }
                value
            }
            result = withTimeout(requests * 5000L) {
                job.await()
            }
        } catch (_: Throwable) {
            accountManagerFailed = true
            // With the flag now set, cacheToken keeps a non-null value only in memory, and on this
            // first failure it also clears the accounts.
            cacheToken(value)
            result = value
        } finally {
            activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
        callback(result)
    }
}

@AnyThread
fun launchUpdateToken(connect: ConnectManager, value: UserProfile?, callback: (result: ApiTokenAndExpiration?) -> Unit) {
    mainScope.launch {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            // If nothing is cached, cacheToken(null) deletes the stored preference and the
            // callback receives null.
            val token = getCachedToken()
            token?.apiToken?.profile = value
            cacheToken(token)
            callback(token)
            return@launch
        }
        activeRequests = (activeRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val requests = activeRequests
        var token: ApiTokenAndExpiration? = null
        try {
            val job = async(accountManagerCoroutineContext) {
                AccountRemoveListener.ensureInitialized()
                val am = getAccountManager()
                val account = getAccount(am)
                // This local token shadows the outer one and is what the job returns.
                var token = getCachedToken() ?: account?.let { readToken(am, it) }
                when {
                    (token != null) -> {
                        token.apiToken.profile = value
                        saveToken(am, account, token, true)
                    }

                    else -> {
                        // With no stored token, the user's API token is serialized and saved with
                        // its account id, yet the job still returns null to the callback.
                        val profile = connect.getUser()?.token
                        val apiToken = profile?.getApiToken()
                        val profileId = apiToken?.accountId
                        saveTokenData(am, account, apiToken?.let { serializeApiToken(it) }, profileId, true)
                    }
                }
                token
            }
            token = withTimeout(requests * 5000L) {
                job.await()
            }
        } catch (_: Throwable) {
            // Same handling as the fallback path above, including deletion of the stored
            // preference when nothing is cached.
            accountManagerFailed = true
            token = getCachedToken()
            token?.apiToken?.profile = value
            cacheToken(token)
        } finally {
            activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
        callback(token)
    }
}
