// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
package com.google.firebase.perf.v1;

public enum ApplicationProcessState {
    APPLICATION_PROCESS_STATE_UNKNOWN, FOREGROUND, BACKGROUND, FOREGROUND_BACKGROUND
}
