/*
 * Holds one of two deferred calls in a single Runnable class. kind picks which static method run
 * calls, and first and second are cast back to the types the matching constructor stored.
 */
package com.facebook.internal;

/**
 * Runnable that forwards to the task selected by {@code kind}.
 */
public final class SwitchingRunnable implements Runnable {
    /**
     * Set to 0 or 1 by the constructors, and both values have a case in run.
     */
    public final int kind;
    /**
     * Passed to run's method as the first argument, together with second.
     */
    public final Object first;
    public final Object second;

    public SwitchingRunnable(final WorkQueue.WorkNode workNode, final WorkQueue workQueue) {
        this.kind = 0;
        this.first = workNode;
        this.second = workQueue;
    }

    public SwitchingRunnable(final FetchedAppSettingsManager.FetchedAppSettingsCallback callback, final FetchedAppSettings settings) {
        this.kind = 1;
        this.first = callback;
        this.second = settings;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1: {
                FetchedAppSettingsManager.c((FetchedAppSettingsManager.FetchedAppSettingsCallback) this.first,
                        (FetchedAppSettings) this.second);
                break;
            }
            case 0: {
                WorkQueue.a((WorkQueue.WorkNode) this.first, (WorkQueue) this.second);
                break;
            }
        }
    }
}
