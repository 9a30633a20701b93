/*
 * A background task whose only work is making the NetworkChangedReceiver re-read its networks.
 * Unlike ReceiverRefreshTask, it neither logs nor calls resetAndRefresh.
 */
package com.fenlerel.android;

import org.jetbrains.annotations.NotNull;

import tasks.BackgroundTask;

public final class RegisterFixRefreshTask extends BackgroundTask {

    @NotNull
    private final NetworkChangedReceiver receiver;

    public RegisterFixRefreshTask(@NotNull NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // tasks.BackgroundTask
    public void doInBackground() {
        this.receiver.retrieveNetworks();
    }
}
