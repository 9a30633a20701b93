/*
 * Runs a thread's work at background priority under a name built from its hash code, with Debug's
 * test-mode flag set only while runTask executes. Any Throwable from the task goes to
 * Debug.reportAssertCause instead of ending the thread with an uncaught exception. By default
 * runTask runs the Runnable given to the constructor.
 */
package app.concurrent;

import android.os.Process;

import com.fenlerel.android.ui.Debug;

public class BackgroundThread extends Thread {
    public BackgroundThread() {
    }

    public BackgroundThread(Runnable runnable) {
        super(runnable);
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        Process.setThreadPriority(10);
        Thread.currentThread().setName("BgThread " + hashCode());
        try {
            Debug.setTestModeFlag(true);
            try {
                runTask();
            } finally {
                Debug.setTestModeFlag(false);
            }
        } catch (Throwable th2) {
            Debug.reportAssertCause(th2);
        }
    }

    public void runTask() {
        super.run();
    }
}
