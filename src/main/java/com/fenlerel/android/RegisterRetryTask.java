/*
 * doInBackground refreshes the receiver's three network snapshots; RegisterRetryObserver starts
 * one task on each resume.
 */
package com.fenlerel.android;

import app.concurrent.VoidTask;

public final class RegisterRetryTask extends VoidTask {

    private final NetworkChangedReceiver receiver;

    @Override
    public void doInBackground() {
        receiver.retrieveNetworks();
    }

    public RegisterRetryTask(NetworkChangedReceiver receiver) {
        super();
        this.receiver = receiver;
    }
}
