/*
 * Network callback used from Android P on: onAvailable and onLost each log the network and post a
 * NetworkChangeRunnable for the shared receiver three seconds later, with code 0 for available and
 * 2 for lost.
 */
package com.fenlerel.android;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import app.log.DebugLog;

public final class NetworkEventCallback extends ConnectivityManager.NetworkCallback {

    public static final int CALLBACK_ID = 0;

    private final NetworkChangedReceiver networkReceiver;

    @Override
    public void onAvailable(Network network) {
        DebugLog.logLine(-1, "NetChangedReceiverLogs", "onAvailable network=" + network);

        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none.
        new Handler().postDelayed(new NetworkChangeRunnable(this.networkReceiver, 0), 3000L);
    }

    @Override
    public void onLost(Network network) {
        DebugLog.logLine(-1, "NetChangedReceiverLogs", "onLost network=" + network);

        new Handler().postDelayed(new NetworkChangeRunnable(this.networkReceiver, 2), 3000L);
    }

    public NetworkEventCallback(NetworkChangedReceiver networkReceiver) {
        super();
        this.networkReceiver = networkReceiver;
    }
}
