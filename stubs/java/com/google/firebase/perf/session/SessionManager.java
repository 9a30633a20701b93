// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// Holds the current performance session.
package com.google.firebase.perf.session;

import java.util.UUID;

public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private PerfSession perfSession = new PerfSession(UUID.randomUUID().toString().replace("-", ""));

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized PerfSession perfSession() {
        return perfSession;
    }
}
