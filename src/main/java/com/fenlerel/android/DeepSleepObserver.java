/*
 * When its lifecycle owner starts and the receiver has flagged a possible return from deep sleep,
 * clears that flag and starts a DeepSleepRefreshTask to re-read the network snapshots.
 */
package com.fenlerel.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.log.DebugLog;

public final class DeepSleepObserver implements DefaultLifecycleObserver {

    private final NetworkChangedReceiver receiver;

    public DeepSleepObserver(NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);

        if (this.receiver.maybeBackFromDeepSleep) {
            DebugLog.logLine(-1, "NetChangedReceiverLogs", "maybeBackFromDeepSleep");
            // Cleared before the task starts, so a later onStart does not launch a second refresh.
            this.receiver.maybeBackFromDeepSleep = false;
            (new DeepSleepRefreshTask(receiver)).start();
        }
    }
}
