/*
 * A background task that makes the NetworkChangedReceiver re-read its networks and logs whether it
 * found a validated internet network. It then passes that same yes/no result to
 * NetworkChangedReceiver.resetAndRefresh.
 */
package com.fenlerel.android;

import org.jetbrains.annotations.NotNull;

import logging.LogHelper;
import tasks.BackgroundTask;

public final class ReceiverRefreshTask extends BackgroundTask {

    @NotNull
    private final NetworkChangedReceiver receiver;

    public ReceiverRefreshTask(@NotNull NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // tasks.BackgroundTask
    public void doInBackground() {
        this.receiver.retrieveNetworks();
        LogHelper.log(-1, "NetChangedReceiverLogs", "onReceive: hasInternet=" + (this.receiver.internetValidatedNetwork != null));
    }

    @Override // tasks.BackgroundTask
    public void onPostExecute() {
        // Reads internetValidatedNetwork again instead of reusing the logged value, so it uses
        // whatever the field holds at this point.
        NetworkChangedReceiver.resetAndRefresh(this.receiver, this.receiver.internetValidatedNetwork != null);
    }
}
