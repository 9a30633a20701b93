// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// A stopwatch in microseconds.
package com.google.firebase.perf.util;

import java.util.concurrent.TimeUnit;

public class Timer {

    private long startWallMicros;
    private long startNanos;

    public Timer() {
        reset();
    }

    /** Starts the timer again from now. */
    public void reset() {
        startWallMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
        startNanos = System.nanoTime();
    }

    /** The wall-clock time of the start, in microseconds since the epoch. */
    public long getMicros() {
        return startWallMicros;
    }

    /** Microseconds since the start. */
    public long getDurationMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - startNanos);
    }
}
