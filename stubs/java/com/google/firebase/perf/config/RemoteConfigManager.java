// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// Where Performance Monitoring reads its remote settings; the stand-in has none and only notes
// failed fetches.
package com.google.firebase.perf.config;

import android.util.Log;

public class RemoteConfigManager {

    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /** A fetch of the remote settings failed. */
    public void onFetchFailure(Exception e) {
        Log.w("FirebasePerformance", "remote settings fetch failed", e);
    }
}
