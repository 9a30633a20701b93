package com.fenlerel.android;

/**
 * Posted by NetworkEventCallback when a network comes or goes: the networks are read again off
 * the main thread and the result is passed on (NetworkCheckTask). The event (0 available, 2 lost)
 * only tells which callback posted it.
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
