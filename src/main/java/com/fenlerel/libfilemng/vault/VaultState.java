/*
 * Holds a vault's state flags, keys and initializer. It lets a caller block until an asynchronous
 * key generation, coordinated through VAsyncKeygen's shared lock and condition, has finished.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;

import com.fenlerel.android.ui.Debug;

public class VaultState {
    public VaultKeyInfo keys;
    public boolean locked;
    public boolean closed;
    public boolean readOnly;
    public boolean opened;
    public VaultInitializer initializer;

    public VaultState(@NonNull VaultInitializer initializer, boolean readOnly) {
        this.initializer = initializer;
        this.readOnly = readOnly;
    }

    /**
     * Waits for a running key generation to finish, then returns the keys.
     */
    public VaultKeyInfo getKeysWhenReady() {
        VAsyncKeygen.lock.lock();
        try {
            VAsyncKeygen recovery = VAsyncKeygen.instance;
            if (recovery != null) {
                boolean[] cancelled = VAsyncKeygen.cancelFlag.get();
                if (cancelled != null) {
                    // The caller's cancel flag is cleared before waiting, so only a cancellation
                    // raised during this wait aborts it with BlockCancelled.
                    cancelled[0] = false;
                }
                // Re-reads instance after each wake-up. Waiting ends when no generation is running
                // or the running one is marked cancelled.
                while ((recovery = VAsyncKeygen.instance) != null && !recovery.cancelled) {
                    recovery.condition.awaitUninterruptibly();
                    if (cancelled != null && cancelled[0]) {
                        throw new VAsyncKeygen.BlockCancelled();
                    }
                }
            }
        } finally {
            VAsyncKeygen.lock.unlock();
        }
        // keys is read under this object's monitor, after the keygen lock has been released.
        synchronized (this) {
            Debug.assertTrue(keys != null);
            return keys;
        }
    }
}
