// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
package com.google.firebase.perf.util;

public final class Constants {

    private Constants() {
    }

    /** The frame counters of a screen trace. */
    public enum CounterNames {
        FRAMES_TOTAL, FRAMES_SLOW, FRAMES_FROZEN
    }
}
