/*
 * Stops overlapping account authentications. beginAuth throws AuthAbortedException if the current
 * thread is already inside an auth flow, or if the account is already in the shared pending map.
 * Accounts stay in that map until finishAllAuths calls finishAuth(true) on each one and then
 * empties the map.
 */
package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public final class AuthTracker {

    public static final ConcurrentHashMap<BaseTryOpAccount<?>, Boolean> pendingAccounts = new ConcurrentHashMap<>();
    public static final ThreadLocal<Boolean> inAuthFlow = new ThreadLocal<Boolean>() {
        @NonNull @Override public Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    public static void beginAuth(@NonNull BaseTryOpAccount<?> account) throws AuthAbortedException {
        Boolean currentThreadInAuthFlow = inAuthFlow.get();
        // Uses the constructor that takes true, unlike the duplicate-account case below.
        if (currentThreadInAuthFlow)
            throw new AuthAbortedException(true);

        // putIfAbsent returns non-null only when the account is already pending, so a second
        // concurrent login of the same account aborts.
        if (pendingAccounts.putIfAbsent(account, Boolean.TRUE) != null)
            throw new AuthAbortedException();
    }

    public static void finishAllAuths() {
        for (BaseTryOpAccount<?> account : pendingAccounts.keySet()) {
            account.finishAuth(true);
        }
        pendingAccounts.clear();
    }

}
