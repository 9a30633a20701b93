/*
 * Holds the state of one vault key operation: its owning setup, its result, and the running,
 * pending, cancelled and failed flags, which Vault reads and changes under this object's monitor.
 * awaitResult first waits, on the shared VAsyncKeygen lock and condition, until no generator
 * exists or the current one is ready, and then returns result under the same monitor.
 */
package com.fenlerel.libfilemng.vault;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.ui.Debug;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the state of a vault key operation; {@link #awaitResult()} waits until the background
 * key generation is done.
 */
public final class VaultLock
{
    public VaultSetup owner;
    @Nullable
    public VaultKeyResult result;
    public boolean running;
    public boolean pending;
    public boolean cancelled;
    public boolean failed;

    public VaultLock( @NonNull VaultSetup owner,
                      boolean running )
    {
        this.owner = owner;
        this.running = running;
    }

    @Nullable
    public VaultKeyResult awaitResult()
    {
        final ReentrantLock lock = VAsyncKeygen.lock;
        lock.lock();

        try
        {
            if ( VAsyncKeygen.instance != null )
            {
                // The thread's block flag is cleared before waiting; if it is true after a
                // wake-up, the wait ends with BlockCancelled. The loop rereads instance on every
                // pass because it may have been cleared or replaced.
                boolean[] flags = VAsyncKeygen.blockFlags.get();

                if ( flags != null )
                    flags[ 0 ] = false;

                for ( ; ; )
                {
                    VAsyncKeygen instance = VAsyncKeygen.instance;

                    if ( instance == null || instance.ready )
                        break;

                    instance.condition.awaitUninterruptibly();

                    if ( flags != null && flags[ 0 ] )
                        throw new VAsyncKeygen.BlockCancelled();
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        synchronized ( this )
        {
            Debug.checkAssert( result != null );

            return result;
        }
    }
}
