package com.fenlerel.office.jalbeVex.accounts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.fenlerel.office.jalbeVex.AccountType;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * An account whose operations run against a provider client (CLIENT). An operation first gets
 * the client; when the account has no valid authorization it starts the provider's sign-in (if
 * allowed) and waits until finishAuth is called. An operation that fails with an authorization
 * error drops the client and, when allowed, signs in once more and runs again.
 */
public abstract class BaseTryOpAccount<CLIENT> extends BaseAccount {
    private static final long serialVersionUID = 1L;

    @Nullable
    public transient CLIENT client;

    @Nullable
    private transient CountDownLatch authLatch;
    private transient boolean authSucceeded;

    protected BaseTryOpAccount(@NonNull AccountType type, @Nullable String name) {
        super(type, name);
    }

    /** The provider client built from the stored authorization, or null when there is none. */
    @Nullable
    protected abstract CLIENT createClient();

    /** Starts the provider's sign-in screen; it ends with finishAuth. */
    protected abstract void startAuth() throws Throwable;

    /** Whether the error tells that the authorization is missing, expired or revoked. */
    protected boolean isAuthError(@NonNull Throwable error) {
        return false;
    }

    /**
     * The client; without a stored authorization (or with one that the provider rejected: forceAuth) the
     * sign-in runs first. The lock is not held while the sign-in runs: its screens hand the result to
     * this account on the main thread.
     */
    @WorkerThread
    @NonNull
    public final CLIENT getClient(boolean allowAuth) throws Throwable {
        return getClient(allowAuth, false);
    }

    @WorkerThread
    @NonNull
    private CLIENT getClient(boolean allowAuth, boolean forceAuth) throws Throwable {
        synchronized (this) {
            if (client == null && !forceAuth)
                client = createClient();
            if (client != null)
                return client;
        }
        if (!allowAuth)
            throw new AuthAbortedException();
        authenticate();
        synchronized (this) {
            client = createClient();
            if (client == null)
                throw new AuthAbortedException();
            return client;
        }
    }

    @WorkerThread
    private void authenticate() throws Throwable {
        AuthTracker.beginAuth(this);
        CountDownLatch latch = new CountDownLatch(1);
        authLatch = latch;
        authSucceeded = false;
        AuthTracker.inAuthFlow.set(Boolean.TRUE);
        try {
            startAuth();
            latch.await();
        } finally {
            AuthTracker.inAuthFlow.set(Boolean.FALSE);
            AuthTracker.pendingAccounts.remove(this);
            authLatch = null;
        }
        if (!authSucceeded)
            throw new AuthAbortedException();
    }

    /** Ends a sign-in that an operation waits for. */
    public void finishAuth(boolean success) {
        authSucceeded = success;
        CountDownLatch latch = authLatch;
        if (latch != null)
            latch.countDown();
    }

    /** Drops the client, so that the next operation builds it again from the stored authorization. */
    public synchronized void invalidateClient() {
        client = null;
    }

    @WorkerThread
    public final <R> R runOperation(boolean allowAuth, @NonNull ClientOperation<R, CLIENT> operation) throws Throwable {
        try {
            return operation.execute(getClient(allowAuth));
        } catch (Throwable e) {
            if (!allowAuth || !isAuthError(e))
                throw e;
            // the stored authorization is no longer good: a new sign-in replaces it
            invalidateClient();
            return operation.execute(getClient(true, true));
        }
    }

    @WorkerThread
    @SuppressWarnings("unchecked")
    public final <R> R runOperation(boolean allowAuth, @NonNull app.jalbevex.tasks.ClientOperation<R, CLIENT> operation)
            throws Throwable {
        return runOperation(allowAuth, (ClientOperation<R, CLIENT>) operation::execute);
    }

    @WorkerThread
    @SuppressWarnings("unchecked")
    public final Object runWithAccount(boolean allowAuth, @NonNull AccountOperation operation) throws Throwable {
        return runOperation(allowAuth, (ClientOperation<Object, CLIENT>) operation::call);
    }

    @WorkerThread
    public final Object withApi(boolean allowAuth, @NonNull AccountOperation operation) throws Throwable {
        return runWithAccount(allowAuth, operation);
    }

    /** Like runOperation, with every failure other than an IOException wrapped into one. */
    @WorkerThread
    public final <R> R tryOperation(boolean allowAuth, @NonNull app.jalbevex.tasks.ClientOperation<R, CLIENT> operation)
            throws IOException {
        try {
            return runOperation(allowAuth, operation);
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e);
        }
    }
}
