/*
 * doInBackground re-reads the receiver's three network snapshots; detectConnection asserts it is
 * not running on the main thread.
 */
package com.fenlerel.android;

import app.concurrent.VoidTask;

public final class DeepSleepRefreshTask extends VoidTask {

    private final NetworkChangedReceiver receiver;

    @Override
    public void doInBackground() {
        receiver.retrieveNetworks();
    }

    public DeepSleepRefreshTask(NetworkChangedReceiver receiver) {
        super();
        this.receiver = receiver;
    }
}
