/*
 * VoidTask that refreshes a NetworkChangedReceiver: doInBackground has it retrieve its networks
 * and logs the resulting internet state, and onPostExecute passes the receiver's current
 * hasInternetConnection to resetNetworks.
 */
package com.fenlerel.android;

import app.concurrent.VoidTask;
import app.log.DebugLog;

public final class NetworkCheckTask extends VoidTask {
    public final NetworkChangedReceiver receiver;

    @Override
    public final void onPostExecute()
    {
        final NetworkChangedReceiver receiver = this.receiver;
        // The flag is read again here rather than carried over from doInBackground.
        NetworkChangedReceiver.resetNetworks(receiver, receiver.hasInternetConnection());
    }

    @Override
    public final void doInBackground()
    {
        NetworkChangedReceiver netChangedReceiver = receiver;
        netChangedReceiver.retrieveNetworks();
        boolean hasInternetConnection = netChangedReceiver.hasInternetConnection();
        final String logTag = "NetChangedReceiverLogs";
        final String logMessage = "onReceive: hasInternet=" + hasInternetConnection;
        DebugLog.logLine(-1, logTag, logMessage);
    }

    public NetworkCheckTask(NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }
}
