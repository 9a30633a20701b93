/*
 * Starts a background thread that runs an Android Looper and hands back a Handler bound to that
 * looper. Companion.startAndGetHandler starts the thread, then blocks on the shared lock's
 * condition until handler is set. runTask creates and publishes the handler and signals under the
 * same lock before entering Looper.loop. The handler therefore refers to a live looper by the time
 * the caller gets it.
 */
package app.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class LooperThread extends BackgroundThread {
    public final ReentrantLock lock = new ReentrantLock();
    public final Condition ready = this.lock.newCondition();
    public Handler handler;
    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final Handler startAndGetHandler() {
            LooperThread looperThread = new LooperThread();
            looperThread.start();
            ReentrantLock reentrantLock = looperThread.lock;
            reentrantLock.lock();
            try {
                // The handler may already be set before this thread starts waiting
                while (looperThread.handler == null) {
                    // Interrupting the caller does not end this wait; only a signal with handler
                    // set ends the loop.
                    looperThread.ready.awaitUninterruptibly();
                }
                Handler handler = looperThread.handler;
                if (handler != null) {
                    return handler;
                }
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("handler");
                throw null;
            } finally {
                reentrantLock.unlock();
            }
        }
    }

    @Override // app.concurrent.BackgroundThread
    public final void runTask() {
        // Looper.prepare must run first, or Looper.myLooper returns null for this thread.
        Looper.prepare();
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            Looper myLooper = Looper.myLooper();
            kotlin.jvm.internal.Intrinsics.checkNotNull(myLooper);
            this.handler = new Handler(myLooper);
            // The lock is released right after the signal, before Looper.loop blocks, so the
            // waiting caller can take the lock and read handler.
            this.ready.signal();
        } finally {
            reentrantLock.unlock();
        }
        Looper.loop();
    }
}
