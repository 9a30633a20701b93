package com.fenlerel.android;

/**
 * Posted (3 s later) by NetworkEventCallback when a network comes or goes, and by
 * DelayedNetworkReceiver on a connectivity broadcast: the networks are read again off
 * the main thread and the result is passed on (NetworkCheckTask). The event (0 available,
 * 1 broadcast, 2 lost) only tells which callback posted it.
 */
public final class NetworkChangeRunnable implements Runnable {
    public final NetworkChangedReceiver receiver;
    public final int event;

    public NetworkChangeRunnable(NetworkChangedReceiver receiver, int event) {
        this.receiver = receiver;
        this.event = event;
    }

    @Override
    public void run() {
        new NetworkCheckTask(receiver).start();
    }
}
