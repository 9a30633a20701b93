/*
 * Refreshes the receiver's networks and logs its connection state in doInBackground, then in
 * onPostExecute passes the receiver and its current connection state to
 * NetworkChangedReceiver.notifyNetworkChanged.
 */
package com.fenlerel.android;

import app.concurrent.VoidTask;
import logging.Logger2;

public final class NetworkChangedTask extends VoidTask {
    public final NetworkChangedReceiver receiver;

    public NetworkChangedTask(final NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void doInBackground() {
        receiver.retrieveNetworks();

        Logger2.log(-1, "NetChangedReceiverLogs", "onReceive: hasInternet=" + receiver.isConnected());
    }

    @Override
    public void onPostExecute() {
        NetworkChangedReceiver.notifyNetworkChanged(receiver, receiver.isConnected());
    }
}
