/*
 * Wraps a Runnable that may be null, so running the wrapper does nothing when no delegate was
 * given.
 */
package com.fenlerel.android.ui.qualabex;

final class SafeRunnable implements Runnable {
    SafeRunnable(Runnable orchestrator) {
        this.delegate = orchestrator;
    }

    private final Runnable delegate;

    @Override
    public final void run() {
        if (delegate != null) {
            delegate.run();
        }
    }
}
