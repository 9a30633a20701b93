package app.jalbevex.tasks;

import androidx.annotation.NonNull;

import com.fenlerel.office.jalbeVex.accounts.AuthAbortedException;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the accounts that are waiting for authentication, so that pending requests
 * can be aborted.
 *
 * All public methods are thread-safe.
 */
public final class AuthTracker {

    //<editor-fold desc="Thread-local state">
    public static final ThreadLocal<Boolean> inProgress = new ThreadLocal<Boolean>() {
        // The initial value is false, so get() on a thread that never set the flag yields false
        // and the unboxing in checkNotAborted never sees null.
        @Override
        public Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Throws if the current thread has been marked as aborted.
     *
     * @throws AuthAbortedException
     *         if authentication was aborted on the current thread
     */
    public static void checkNotAborted() throws AuthAbortedException {
        // A thread counts as aborted for as long as its own flag is true. Other threads are not
        // affected.
        if (inProgress.get()) {
            throw new AuthAbortedException(true);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Global state">
    public static final ConcurrentHashMap<BaseAccount, Boolean> pending =
                                        new ConcurrentHashMap<BaseAccount, Boolean>();
    //</editor-fold>

    /**
     * Marks the account as waiting for authentication.
     *
     * @param account the account which is requesting authentication
     * @throws AuthAbortedException
     *         if authentication was aborted on the current thread or the account
     *         is already waiting
     */
    public static void register(@NonNull final BaseAccount account)
                                                            throws AuthAbortedException {
        checkNotAborted();

        // putIfAbsent makes the check and the insert one atomic step. A second register of an
        // equal account throws instead of waiting twice.
        if (pending.putIfAbsent(account, Boolean.TRUE) != null) {
            // the account is already waiting
            throw new AuthAbortedException();
        }
    }

    /**
     * Finishes the authentication of all waiting accounts and clears the internal state.
     */
    public static void cancelAll() {
        // Each waiting account is finished with true. The map is cleared only after all of them
        // have been notified.
        for (BaseAccount account : pending.keySet()) {
            account.finishAuth(true);
        }
        pending.clear();
    }

    /**
     * Removes the account from the waiting accounts.
     *
     * @return true if the account has a name and was waiting for authentication
     */
    public static boolean unregister(@NonNull final BaseAccount account) {
        // An account without a name is never removed here and always reports false.
        if (account.getName() == null) {
            return false;
        }
        return null != pending.remove(account);
    }
}
