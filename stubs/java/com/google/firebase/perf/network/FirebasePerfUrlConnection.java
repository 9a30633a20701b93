// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// The app hands its URL connections to instrument(); the stand-in measures nothing and gives the
// connection back unchanged (there is no Performance backend to report to).
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection to use in place of the given one: here the same connection. */
    public static Object instrument(Object connection) {
        return connection;
    }
}
