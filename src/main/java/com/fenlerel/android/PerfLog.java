package com.fenlerel.android;

import android.os.SystemClock;

import app.log.DebugLog;

/**
 * Times a piece of work on the current thread: start, any number of marks, end. Each mark and the
 * end are logged with the milliseconds since start.
 */
public final class PerfLog {
    private static final ThreadLocal<Long> started = new ThreadLocal<>();

    private PerfLog() {
    }

    public static void start() {
        started.set(SystemClock.elapsedRealtime());
    }

    public static void mark(String what) {
        Long t = started.get();
        if (t != null) {
            DebugLog.logLine(3, "PerfLog", what + " after " + (SystemClock.elapsedRealtime() - t) + " ms");
        }
    }

    public static void end(String what) {
        mark(what);
        started.remove();
    }
}
