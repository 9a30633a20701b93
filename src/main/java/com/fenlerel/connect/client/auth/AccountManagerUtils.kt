package com.fenlerel.connect.client.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AuthenticatorDescription
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.WorkerThread
import androidx.preference.PreferenceManager
import com.fenlerel.android.BaseApplication
import com.fenlerel.android.ui.Debug
import com.fenlerel.connect.client.connect.ApiTokenAndExpiration
import com.fenlerel.connect.client.connect.ConnectEvent
import com.fenlerel.connect.client.connect.ConnectManager
import com.fenlerel.connect.common.beans.ApiToken
import com.fenlerel.connect.common.io.CommandServer
import app.connect.ConnectLog
import app.connect.login.ProfileNames
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Type of the system account that holds the signed-in user's tokens. The authenticator declared
 * by AccountAuthenticatorService (res/xml/authenticator.xml) names the same type.
 */
const val ACCOUNT_TYPE = "com.fenlerel.connect"

/** User data of the account: the id of the signed-in user. */
const val KEY_ACCOUNT_ID = "com.fenlerel.connect.client.auth.ACCOUNT_ID"

/** User data of the account: the token keys (one per app of the maker) that hold a token, comma separated. */
const val KEY_TOKEN_KEYS = "com.fenlerel.connect.client.auth.TOKEN_KEYS"

const val KEY_AUTHENTICATOR_PACKAGE_NAME = "com.fenlerel.connect.client.auth.AUTHENTICATOR_PACKAGE_NAME"

private const val TOKEN_KEY_PREFIX = "com.fenlerel.connect.client.auth.TOKEN."

/**
 * The key under which this app keeps its token, both in the account's user data and in the app's
 * default preferences.
 */
val tokenKey: String
    get() = TOKEN_KEY_PREFIX + BaseApplication.get()!!.packageName

fun getPrefsKey(): String = tokenKey

/** The app's default preferences, where the token and the account id are mirrored. */
internal fun authPreferences(): SharedPreferences =
    PreferenceManager.getDefaultSharedPreferences(BaseApplication.get()!!)

fun getAccountManager(): AccountManager = AccountManager.get(BaseApplication.get()!!)

// Its getter would have the JVM signature of getAccountManager() above.
@get:JvmName("accountManagerValue")
val accountManager: AccountManager
    get() = getAccountManager()

fun getAccountManagerDispatcher() = accountManagerCoroutineContext

fun AccountManager.getLoginAccounts(): Array<Account> = getAccountsByType(ACCOUNT_TYPE)

/** Listens for accounts being removed, on the main thread. */
fun AccountManager.registerAccountsListener() {
    addOnAccountsUpdatedListener(AccountRemoveListener, Handler(Looper.getMainLooper()), false)
}

/** The app's system account; there is at most one. */
fun getAccount(am: AccountManager): Account? = am.getLoginAccounts().firstOrNull()

/** The id of the user whose tokens the account holds. */
fun getAccountId(am: AccountManager, account: Account): String? = am.getUserData(account, KEY_ACCOUNT_ID)

fun getAuthenticator(am: AccountManager): AuthenticatorDescription? =
    am.authenticatorTypes.firstOrNull { it.type == ACCOUNT_TYPE }

fun deserializeToken(value: String): ApiTokenAndExpiration? =
    try {
        CommandServer.MAPPER.readValue(value, ApiTokenAndExpiration::class.java)
    } catch (e: Throwable) {
        ConnectLog.log("error reading mapped value", e)
        null
    }

fun serializeToken(token: ApiTokenAndExpiration): String = CommandServer.MAPPER.writeValueAsString(token)

fun serializeApiToken(token: ApiToken): String = serializeToken(ApiTokenAndExpiration(token))

/** This app's token in the account, or null. */
fun readToken(am: AccountManager, account: Account): ApiTokenAndExpiration? =
    am.getUserData(account, tokenKey)?.let { deserializeToken(it) }

/** The token keys that hold a token in the app's account, comma separated; null without an account. */
fun getTokenKeys(): String? {
    val am = getAccountManager()
    val account = getAccount(am) ?: return null
    return am.getUserData(account, KEY_TOKEN_KEYS)
}

/**
 * Writes the token into the account (made first when there is none) and mirrors it in the
 * preferences. With isUpdate, a token already stored for another user is left alone.
 */
fun saveToken(am: AccountManager, account: Account?, token: ApiTokenAndExpiration, isUpdate: Boolean) {
    saveTokenData(am, account, serializeToken(token), token.apiToken.accountId, isUpdate)
}

/**
 * Stores a serialized token for accountId. A null token removes this app's token from the account
 * and the preferences; the account itself goes once no app keeps a token in it.
 */
fun saveTokenData(am: AccountManager, account: Account?, token: String?, accountId: String?, isUpdate: Boolean) {
    val prefs = authPreferences()
    if (token == null || accountId == null) {
        if (account != null) {
            am.setUserData(account, tokenKey, null)
            val keys = (am.getUserData(account, KEY_TOKEN_KEYS) ?: "").split(',').filter { it.isNotEmpty() && it != tokenKey }
            if (keys.isEmpty()) {
                am.removeAccountExplicitly(account)
            } else {
                am.setUserData(account, KEY_TOKEN_KEYS, keys.joinToString(","))
            }
        }
        prefs.edit().remove(tokenKey).remove(KEY_ACCOUNT_ID).apply()
        cacheToken(null)
        return
    }
    var target = account
    if (target != null && isUpdate) {
        val storedId = getAccountId(am, target)
        if (storedId != null && storedId != accountId) {
            return
        }
    }
    if (target == null) {
        val name = deserializeToken(token)?.profile?.let { it.email ?: it.phoneNumber ?: it.name } ?: accountId
        target = Account(if (TextUtils.isEmpty(name)) accountId else name, ACCOUNT_TYPE)
        am.addAccountExplicitly(target, null, null)
    }
    am.setUserData(target, KEY_ACCOUNT_ID, accountId)
    am.setUserData(target, tokenKey, token)
    val keys = (am.getUserData(target, KEY_TOKEN_KEYS) ?: "").split(',').filter { it.isNotEmpty() }.toMutableList()
    if (!keys.contains(tokenKey)) {
        keys.add(tokenKey)
    }
    am.setUserData(target, KEY_TOKEN_KEYS, keys.joinToString(","))
    prefs.edit()
        .putString(tokenKey, token)
        .putString(KEY_ACCOUNT_ID, accountId)
        .putString(KEY_AUTHENTICATOR_PACKAGE_NAME, getAuthenticator(am)?.packageName)
        .apply()
    deserializeToken(token)?.let { cacheToken(it) }
}

/** Writes a refreshed token of the signed-in user into the account. */
fun refreshToken(am: AccountManager, account: Account, token: ApiTokenAndExpiration?) {
    if (token != null) {
        saveToken(am, account, token, true)
    }
}

/** Removes the app's accounts and the mirrored token. */
fun clearAccounts() {
    val am = getAccountManager()
    for (account in am.getLoginAccounts()) {
        saveTokenData(am, account, null, null, false)
    }
    authPreferences().edit().remove(tokenKey).remove(KEY_ACCOUNT_ID).apply()
}

/**
 * Signs the app in as the account's user with this app's token in it; without such a token the
 * app stays as it is. The callback runs on the main thread afterwards.
 */
@WorkerThread
fun signInWithAccount(am: AccountManager, connect: ConnectManager, account: Account?, callback: Runnable) {
    val token = account?.let { readToken(am, it) }
    BaseApplication.mainHandler.post {
        if (token != null) {
            connect.setApiToken(token)
        }
        callback.run()
    }
}

fun signInAccount(am: AccountManager, connect: ConnectManager, account: Account, callback: Runnable) =
    signInWithAccount(am, connect, account, callback)

/**
 * Signs in with the first token found in the account under tokenKeys, from index on.
 */
@WorkerThread
fun signInAccountTokens(am: AccountManager, connect: ConnectManager, account: Account, tokenKeys: List<String>, index: Int, callback: Runnable) {
    var token: ApiTokenAndExpiration? = null
    for (i in index until tokenKeys.size) {
        token = am.getUserData(account, tokenKeys[i])?.let { deserializeToken(it) }
        if (token != null) {
            break
        }
    }
    val found = token
    BaseApplication.mainHandler.post {
        if (found != null) {
            connect.setApiToken(found)
        }
        callback.run()
    }
}

/**
 * The signed-in user is not the account's user: with no account the app signs out, otherwise it
 * signs in as the account's user.
 */
@WorkerThread
fun switchAccount(connect: ConnectManager, account: Account?, callback: Runnable) {
    if (account == null) {
        BaseApplication.mainHandler.post {
            connect.updateUser(false, false, callback, false, ProfileNames(true))
        }
    } else {
        signInWithAccount(getAccountManager(), connect, account, callback)
    }
}

/**
 * Runs block on the account manager's thread, with the same time limit as the other account
 * manager requests. Where the account manager can't be used, or the block fails, callback runs.
 */
fun launchAccountManager(callback: Runnable, block: suspend () -> Unit) {
    CoroutineScope(Dispatchers.Main).launch {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || accountManagerFailed || isAccountAuthenticatorDisabled()) {
            callback.run()
            return@launch
        }
        activeRequests = (activeRequests + 1).coerceIn(1L, Long.MAX_VALUE / 5000)
        val requests = activeRequests
        try {
            val job = async(accountManagerCoroutineContext) { block() }
            withTimeout(requests * 5000L) { job.await() }
        } catch (_: Throwable) {
            accountManagerFailed = true
            callback.run()
        } finally {
            activeRequests = activeRequests.coerceIn(1L, Long.MAX_VALUE / 5000) - 1
        }
    }
}

internal suspend fun autoSignIn(connect: ConnectManager, orphanedAccountId: String, callback: Runnable) {
    withContext(Dispatchers.Main) {
        try {
            connect.dispatchEvent(ConnectEvent.Type.loggedOut, orphanedAccountId, ProfileNames(true))
        } catch (t: Throwable) {
            Debug.reportNonFatal(t)
        }
        launchAutoSignIn(connect, callback)
    }
}

// Signs in through the account manager; callback runs directly where it is unavailable or fails.
internal fun launchSignIn(connect: ConnectManager, account: Account, tokenKeys: List<String>?, index: Int, callback: Runnable) {
    if (tokenKeys != null) {
        launchAccountManager(callback) {
            AccountRemoveListener.ensureInitialized()
            signInAccountTokens(accountManager, connect, account, tokenKeys, index, callback)
        }
    } else {
        launchAccountManager(callback) {
            AccountRemoveListener.ensureInitialized()
            signInAccount(accountManager, connect, account, callback)
        }
    }
}
