/*
 * Generates one key pair on a background thread and hands it to a single VaultDirectory callback,
 * whichever of the two arrives first. createInstance starts the work. createKeyPair stores the
 * pair and either applies it to a registered callback or signals condition for a thread waiting in
 * VaultLock.awaitResult. whenReady applies a finished pair at once or stores the callback for
 * later. All shared state, including the static instance, is guarded by the one static reentrant
 * lock, and the instance is dropped once a callback has received the pair.
 */
package com.fenlerel.libfilemng.vault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ConditionVariable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import app.concurrent.VoidTask;
import app.connect.login.PostSignOutTask;
import app.tagmanager.TagManager;
import vault.VaultTasks;

import java.security.KeyPair;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generates a key pair in the background
 */
public final class VAsyncKeygen
{
    /**
     * Static so that VaultLock waits on the same lock. It is reentrant because reset and
     * clearInstance call setBlocking and createInstance while already holding it.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Per-thread flag array read by VaultLock.awaitResult, which clears slot 0 before waiting and
     * throws BlockCancelled if the slot is true after a wake-up.
     */
    public static final ThreadLocal<boolean[]> blockFlags = new ThreadLocal<>();

    public KeyPair keyPair;
    public boolean ready;
    public final Condition condition = lock.newCondition();
    public VaultDirectory callback;
    /**
     * -1 while not blocking; otherwise the System.currentTimeMillis() value recorded by
     * setBlocking(true).
     */
    public long blockStart = -1;
    public final ConditionVariable blockVariable;

    @Nullable
    public static VAsyncKeygen instance;

    public VAsyncKeygen()
    {
        // The variable exists only when the "vblock" tag is true; otherwise no receiver is
        // registered.
        blockVariable = TagManager.getBoolean( "vblock", false ) ? new ConditionVariable() : null;

        if ( blockVariable == null )
            return;

        IntentFilter intentFilter = new IntentFilter( "unblock" );

        BaseApplication.registerReceiverSafely( new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context context, Intent intent )
            {
                // The receiver unregisters before opening, so only the first "unblock" broadcast
                // opens the variable.
                BaseApplication.unregisterReceiverSafely( this );
                blockVariable.open();
            }
        }, intentFilter );
    }

    public void whenReady( @NonNull VaultDirectory callback )
    {
        lock.lock();

        try
        {
            if ( Debug.assertNot( this.callback != null ) )
                return;

            // The key is already generated, so it is handed over now and the instance is dropped;
            // a later createInstance then starts a new pair.
            if ( ready )
            {
                callback.applyKeyPair( keyPair );
                clearInstance();
            }
            else
            {
                this.callback = callback;
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    private void createKeyPair()
    {
        // runs in the background
        KeyPair keyPair = VaultDirectory.createKeyPair();

        lock.lock();

        try
        {
            this.keyPair = keyPair;
            ready = true;
            // A waiting callback takes the pair and the instance is cleared; otherwise one thread
            // blocked in awaitResult is woken and sees ready as true.
            if ( callback != null )
            {
                callback.applyKeyPair( keyPair );
                clearInstance();
            }
            else
            {
                condition.signal();
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public static void setBlocking( boolean blocking )
    {
        lock.lock();

        try
        {
            if ( instance == null )
                return;

            // Both branches post to the main handler, so the tasks run later on the main thread
            // and not under this lock.
            if ( blocking )
            {
                instance.blockStart = System.currentTimeMillis();
                BaseApplication.mainHandler.post( VaultTasks.BLOCK );
            }
            else
            {
                instance.blockStart = -1;
                BaseApplication.mainHandler.post( PostSignOutTask.VAULT_TASK );
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    public static void clearInstance()
    {
        lock.lock();

        try
        {
            Debug.checkAssert( instance != null );
            // This must run before instance is set to null, because setBlocking returns early on a
            // null instance; the reentrant lock lets it acquire the lock again.
            setBlocking( false );
            instance = null;
        }
        finally
        {
            lock.unlock();
        }
    }

    public static void createInstance()
    {
        lock.lock();

        try
        {
            if ( instance != null )
                return;

            instance = new VAsyncKeygen();

            new VoidTask( instance::createKeyPair ).start();
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Drops the callback waiting for the key pair and stops blocking.
     *
     * @param createNew if {@code true} a new key generator is created when there is none
     */
    public static void reset( boolean createNew )
    {
        lock.lock();

        try
        {
            // With no instance and createNew set to true, a new generator is started, so the lines
            // below always have an instance.
            if ( instance == null )
            {
                if ( !createNew )
                    return;

                createInstance();
            }

            // Acquires the already held reentrant lock a second time; the finally below brings the
            // hold count back down.
            lock.lock();
            try
            {
                //noinspection ConstantConditions
                instance.callback = null;
            }
            finally
            {
                lock.unlock();
            }

            setBlocking( false );
        }
        finally
        {
            lock.unlock();
        }
    }

    public static class BlockCancelled extends RuntimeException {}
}
