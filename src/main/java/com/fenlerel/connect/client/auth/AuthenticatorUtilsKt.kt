/*
 * Keeps the signed-in API token in step with the Android account manager, and falls back to an
 * in-memory and preferences cache when the account manager cannot be used. Every account manager
 * call follows one pattern: the work runs on a shared single-thread dispatcher and is awaited with
 * a timeout that grows with pendingRequests. Any error or timeout sets accountManagerFailed, so
 * later calls go straight to their fallback. launchAutoSignIn reconciles the device account with
 * the current user and stored ids, while the token launchers share withAccountManager; the cache
 * accessors lock on the cachedToken object.
 */
package com.fenlerel.connect.client.auth

import com.fenlerel.android.BaseApplication
import android.os.Build
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import com.android.billingclient.api.x_2
import com.android.billingclient.api.zzai
import com.facebook.bolts.f_2
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration
import com.fenlerel.connect.client.connect.FenleRelConnect
import com.fenlerel.connect.common.beans.UserProfile
import com.fenlerel.connect.common.io.CommandServer
import com.fenlerel.soldatra.R
import app.auth.ActionRunnable
import app.auth.AppSettings
import app.auth.SignInState
import if_.d0_2
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import prefs.GlobalPrefs
import app.prefsync.PrefsUtils
import app.tasks3.BackgroundTask
import util.Log2
import util.Prefs
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

/**
 * Number of running account manager requests. They all run on one worker thread,
 * so each new request's timeout is this count times 5 seconds.
 */
private var pendingRequests = 0L

/**
 * Set when an account manager request fails or times out; after that only the fallbacks are used.
 */
@Volatile
private var accountManagerFailed = false

/**
 * The context carries its own SupervisorJob, so a coroutine started with async in it is not a
 * child of the caller; a timeout in the caller stops the wait but not the work already queued on
 * the single thread.
 */
private val accountManagerContextLazy = lazy {
    Executors.newSingleThreadExecutor().asCoroutineDispatcher() + SupervisorJob()

}

/**
 * Holds the in-memory token and the failure flag seen at the last access, so each accessor can
 * tell when accountManagerFailed has just turned from false to true.
 */
private object cachedToken {
    var cachedToken: ApiTokenAndExpiration? = null
    var lastAccountManagerFailed = false
    /**
     * lazy(this) locks on the same object as the synchronized blocks, and the disk load runs at
     * most once.
     */
    val tokenLoader = lazy(this) {
        cachedToken = FenleRelConnect.loadCachedToken()
    }
}

@MainThread
fun getAccountManagerContext(): CoroutineContext = accountManagerContextLazy.value

/**
 * compareAndSet lets only the first call from any thread run r; later calls do nothing.
 */
private fun runOnce(r: Runnable): Runnable {
    val done = AtomicBoolean(false)
    return Runnable { if (done.compareAndSet(false, true)) r.run() }
}

/**
 * Posts every runnable to the main handler, then empties the caller's list.
 */
fun postAllAndClear(list: MutableList<Runnable>) {
    for (r in list) {
        BaseApplication.mainHandler.post(r)
    }
    list.clear()
}

@AnyThread
fun setCachedToken(value: ApiTokenAndExpiration?) {
    synchronized(cachedToken) {
        val wasAccountManagerFailed = accountManagerFailed
        // load is true only on the first access after accountManagerFailed becomes true, so the
        // fallback work below happens once per failure.
        val load =
            !cachedToken.lastAccountManagerFailed && wasAccountManagerFailed
        cachedToken.lastAccountManagerFailed = wasAccountManagerFailed
        // Forces the one-time disk load before the assignment, so a later first access cannot
        // replace the new value with the stored one.
        cachedToken.tokenLoader.value
        cachedToken.cachedToken = value
        // A null value removes the stored token; a non-null one is written to prefs only while the
        // account manager has not failed.
        if (value == null) {
            PrefsUtils.getPrefs("com.fenlerel.connect.client.connect.d").edit()
                .remove("com.fenlerel.connect.client.connect.ApiTokenAndExpiration").apply()
        } else {
            if (!wasAccountManagerFailed) {
                try {
                    val str = CommandServer.MAPPER.writeValueAsString(value)
                    Prefs.putString(
                        "com.fenlerel.connect.client.connect.d",
                        "com.fenlerel.connect.client.connect.ApiTokenAndExpiration",
                        str
                    )
                } catch (e: IOException) {
                    Log2.log("error writing mapped object", e)
                }
            }
        }
        // Errors from clearing account prefs are ignored so they cannot escape the lock or fail
        // the setter.
        if (load) {
            try {
                clearAccountPrefs(GlobalPrefs)
            } catch (_: Throwable) {
            }
        }
    }
}

@AnyThread
fun getCachedToken(): ApiTokenAndExpiration? {
    synchronized(cachedToken) {
        val wasAccountManagerFailed = accountManagerFailed
        val load =
            !cachedToken.lastAccountManagerFailed && wasAccountManagerFailed
        cachedToken.lastAccountManagerFailed = wasAccountManagerFailed
        cachedToken.tokenLoader.value
        var res = cachedToken.cachedToken
        // When memory holds no token on the first access after a failure, the token is read from
        // the account key in GlobalPrefs. This read happens before clearAccountPrefs below, which
        // would otherwise remove it.
        if (res == null && load) {
            val token: String? = try {
                GlobalPrefs.getGlobalPrefs().getString(getAccountKey(), null)
            } catch (_: Throwable) {
                null
            }
            if (token != null) {
                res = parseToken(token)
                if (res != null) {
                    cachedToken.cachedToken = res
                }
            }
        }
        if (load) {
            try {
                clearAccountPrefs(GlobalPrefs)
            } catch (_: Throwable) {
            }
        }
        return res
    }
}

@AnyThread
fun isAccountAuthenticatorDisabled(): Boolean {
    // Disabled when the setting is on or the resource flag is false; any exception while reading
    // either also counts as disabled.
    return try {
        AppSettings.getBoolean(
            "is-account-authenticator-ignored"
        )
                || !BaseApplication.get().resources.getBoolean(R.bool.is_account_authenticator_enabled)
    } catch (_: Throwable) {
        true
    }
}

@AnyThread
fun launchAutoSignIn(
    connect: FenleRelConnect,
    @MainThread callback: Runnable
): Job {
    return x_2.b().launch {
        // The worker block may still finish after a timeout, so the callback is made to run once.
        val callback = runOnce(callback)
        // Below API 23, after an earlier failure, or when disabled, the account manager is skipped
        // and only the callback runs.
        if (Build.VERSION.SDK_INT < 23 || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            callback.run()
            return@launch
        }
        // The returned count is stored as pendingRequests and then multiplied by 5000 to give
        // milliseconds for withTimeout.
        var timeout = zzai.c(pendingRequests + 1, 1, Long.MAX_VALUE / 5000)
        pendingRequests = timeout
        try {
            timeout *= 5000
            val ref = async(getAccountManagerContext()) {
                AccountRemoveListener.ensureInitialized()

                val am = createAccountManager()
                val account = findAccount(am)
                val accountId = if (account == null)
                    null
                else
                    getAccountId(am, account)
                val apiToken = connect.getCurrentUser()?.d as ApiTokenAndExpiration? // when logged in
                val userToken = apiToken?.apiToken
                val name = userToken?.accountId

                val prefs = GlobalPrefs
                val storedAccountIdPrev = prefs.getString("com.fenlerel.connect.client.auth.ACCOUNT_ID")
                val storedAccountId = prefs.getString(getAccountKey())

                var newToken: ApiTokenAndExpiration? = null
                // With no account id and a stored authenticator package that differs from the
                // current one (or no description found), the token is restored from the current
                // user or from the stored account id.
                if (accountId == null) {
                    val authenticatorPackage = GlobalPrefs.getGlobalPrefs()
                        .getString("com.fenlerel.connect.client.auth.AUTHENTICATOR_PACKAGE_NAME", null)
                    // the authenticator package differs from the stored one
                    if (authenticatorPackage != null
                        && authenticatorPackage != getAuthenticatorDescription(am)?.packageName
                    ) {
                        newToken = apiToken ?: storedAccountId?.let { parseToken(it) }
                    }
                }
                // Branches, in order: restore a token; switch to a previously stored account;
                // handle no device account; handle an account while signed out; same id; different
                // ids.
                if (newToken != null) {
                    saveToken(am, account, newToken, false)
                    BaseApplication.mainHandler.post(
                        BackgroundTask(
                            name,
                            connect,
                            newToken,
                            callback
                        )
                    )
                } else if (storedAccountIdPrev != null && storedAccountIdPrev != accountId && storedAccountIdPrev != name) {
                    // The stored previous id matches neither the device account nor the user, so
                    // prefs are cleared and sign-in is retried with that id outside the account
                    // manager thread.
                    clearAccountPrefs(prefs)
                    x_2.a(d0_2.a)
                        .launch { autoSignIn(connect, storedAccountIdPrev, callback) }
                } else if (accountId == null) {
                    // In this branch name non-null implies userToken and so apiToken are non-null,
                    // which makes the !! below hold.
                    if (name == null) {
                        // not logged in
                        BaseApplication.mainHandler.post(callback)
                    } else if (getCachedToken() != null) {
                        saveToken(am, account, apiToken!!, false)
                        BaseApplication.mainHandler.post(callback)
                    } else {
                        startAccountPicker(connect, null, callback)
                    }
                } else if (name == null) {
                    // Here accountId is non-null, which only happens when account is non-null.
                    val token = getAccountToken(am, account!!)
                    if (token != null) {
                        BaseApplication.mainHandler.post(
                            f_2(
                                connect,
                                token,
                                callback
                            )
                        )
                    } else {
                        promptLogin(am, connect, account, callback)
                    }
                } else if (accountId == name) {
                    // Here accountId equals name and both are non-null, so userToken!! holds; with
                    // no stored id a sign-in is posted, otherwise the account's token is updated.
                    if (storedAccountId == null) {
                        Log2.log("signInBySso", userToken!!.accountId)
                        val signInCallback =
                            com.fenlerel.connect.client.connect.ApiTokenCallback(
                                "sign in", null, null,
                                SignInState(true), null
                            )
                        BaseApplication.mainHandler.post(
                            ActionRunnable(signInCallback, userToken)
                        )
                    } else {
                        updateToken(am, account, apiToken)
                    }
                    BaseApplication.mainHandler.post(callback)
                } else {
                    // Device account and signed-in user differ, so the user chooses through the
                    // account picker.
                    startAccountPicker(connect, account, callback)
                }
            }
            // Throws TimeoutCancellationException after the timeout, which the catch below treats
            // like any other failure.
            withTimeout(timeout) {
                ref.await()
            }
        } catch (e: Throwable) {
            // Any failure, including a timeout, disables the account manager for later calls; the
            // callback still runs at most once.
            accountManagerFailed = true
            callback.run()
        } finally {
            // Lowers the pending count however the request ended.
            pendingRequests = zzai.c(pendingRequests, 1, Long.MAX_VALUE / 5000) - 1
        }
    }
}

fun launchGetToken(callback: (ApiTokenAndExpiration?) -> Unit): Job {
    // Returns the cached token if there is one, otherwise the account's stored token; the fallback
    // uses the cache alone.
    return withAccountManager(body = {
                AccountRemoveListener.ensureInitialized()
                val am = createAccountManager()
                val account = findAccount(am)
                var token = getCachedToken()
                if (token == null && account != null) {
                    token = getAccountToken(am, account)
                }
                token
            },
            fallback = { getCachedToken() },
            callback = callback
    )
}

private inline fun <T> withAccountManager(
    crossinline body: suspend () -> T,
    crossinline fallback: () -> T,
    crossinline callback: (T) -> Unit
): Job = x_2.b().launch {
    // Same guards as launchAutoSignIn: the fallback result goes to the callback without touching
    // the account manager.
    if (Build.VERSION.SDK_INT < 23 || accountManagerFailed || isAccountAuthenticatorDisabled()) {
        callback(fallback())
        return@launch
    }
    var timeout = zzai.c(pendingRequests + 1, 1, Long.MAX_VALUE / 5000)
    pendingRequests = timeout
    // result is the body's value, or the fallback's if the body throws or times out.
    val result = try {
        timeout *= 5000
        val ref = async(getAccountManagerContext()) {
            body()
        }
        withTimeout(timeout) {
            ref.await()
        }
    } catch (e: Throwable) {
        accountManagerFailed = true
        fallback()
    } finally {
        pendingRequests = zzai.c(pendingRequests, 1, Long.MAX_VALUE / 5000) - 1
    }
    // The callback gets exactly one result per launch, from either path.
    callback(result)
}

fun launchSetToken(
    value: ApiTokenAndExpiration?,
    isUpdate: Boolean,
    connect: FenleRelConnect,
    callback: (ApiTokenAndExpiration?) -> Unit
): Job {
    // A non-null value is saved to the account, with isUpdate passed through. A null value saves
    // the current user's token and account id with setIfAbsent = isUpdate. The fallback writes
    // value to the cache, so null removes the stored token.
    return withAccountManager(
        body = {
            AccountRemoveListener.ensureInitialized()
            val am = createAccountManager()
            val account = findAccount(am)
            if (value != null) {
                saveToken(am, account, value, isUpdate)
            } else {
                val logInfo = connect.getCurrentUser()?.d as ApiTokenAndExpiration? // when logged in
                val apiToken = logInfo?.apiToken
                saveAccountData(
                    manager = am,
                    account = account,
                    token = apiToken?.let { serializeApiToken(apiToken) },
                    accountId = apiToken?.accountId,
                    setIfAbsent = isUpdate
                )
            }
            value
        },
        fallback = {
            setCachedToken(value)
            value
        },
        callback = callback
    )
}

fun launchUpdateToken(
    value: UserProfile?,
    connect: FenleRelConnect,
    callback: (ApiTokenAndExpiration?) -> Unit
): Job {
    // The fallback changes the profile on the cached token and stores it back; with no cached
    // token it calls setCachedToken(null), which removes the stored entry.
    return withAccountManager(
        body = {
            AccountRemoveListener.ensureInitialized()
            val am = createAccountManager()
            val account = findAccount(am)
            var token = getCachedToken()
            if (token == null && account != null) {
                token = getAccountToken(am, account)
            }
            if (token != null) {
                // getCachedToken returns the cached instance itself, so setting the profile also
                // changes the in-memory cache before the account is written.
                token.apiToken.profile = value // modify the old token first
                saveToken(am, account, token, true) // then overwrite it
            } else {
                val logInfo = connect.getCurrentUser()?.d as ApiTokenAndExpiration? // when logged in
                val apiToken = logInfo?.apiToken
                saveAccountData(
                    manager = am,
                    account = account,
                    token = apiToken?.let { serializeApiToken(apiToken) },
                    accountId = apiToken?.accountId,
                    setIfAbsent = true
                )
            }
            token
        },
        fallback = {
            val token = getCachedToken()
            token?.apiToken?.profile = value
            setCachedToken(token)
            token
        },
        callback = callback
    )
}
