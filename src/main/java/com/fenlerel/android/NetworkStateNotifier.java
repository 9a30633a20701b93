/*
 * Carries one connected value, fixed at construction, to the listeners each time it runs.
 */
package com.fenlerel.android;

import java.util.Set;

/**
 * Calls currently subscribed listeners for the network changes.
 */
public final class NetworkStateNotifier implements Runnable {
    public final boolean connected;
    @Override
    public final void run() {
        final boolean connected = this.connected;
            // Despite its name, callbacksCopy is the shared set itself; holding its lock during
            // the loop keeps other code that synchronizes on it from changing it mid-iteration.
            Set<NetworkStateController.NetworkStateListener> callbacksCopy = NetworkStateController.callbacks;
            synchronized (callbacksCopy) {
                for (NetworkStateController.NetworkStateListener callback : callbacksCopy) {
                    callback.onNetworkStateChanged(connected);
                }
            }
    }

    public NetworkStateNotifier(boolean connected) {
        this.connected = connected;
    }
}
