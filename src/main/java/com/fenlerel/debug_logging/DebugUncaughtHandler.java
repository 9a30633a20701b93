/*
 * Logs an uncaught exception through DebugLogger when it is enabled, flushes and waits for a
 * bounded time, then hands the same thread and exception on to the wrapped handler.
 */
package com.fenlerel.debug_logging;

/**
 * Uncaught exception handler that logs the exception before passing it on to the previous handler.
 */
public final class DebugUncaughtHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previousHandler;

    public DebugUncaughtHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public final void uncaughtException(Thread t, Throwable e) {
        Thread.UncaughtExceptionHandler previous = previousHandler;

        if (DebugLogger.enabled) {
            DebugLogger.log("DebugLogger.UEH", "for tid " + t.getId() + ": " + t, e);
            // Flushing and then waiting gives the log entry a chance to be written before control
            // passes to the previous handler.
            DebugLogger.flush(false);

            final long waitTime = 1500;
            DebugLogger.waitFor(waitTime);
        }

        // With no previous handler, nothing runs after the logging.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
