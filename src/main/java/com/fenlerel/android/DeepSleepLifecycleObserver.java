/*
 * When the observed lifecycle owner starts and the shared NetworkChangedReceiver has flagged a
 * possible return from deep sleep, this observer logs it, clears the flag and starts a
 * DeepSleepRefreshTask for that receiver.
 */
package com.fenlerel.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

import logging.LogHelper;

public final class DeepSleepLifecycleObserver implements DefaultLifecycleObserver {

    @NotNull
    private final NetworkChangedReceiver receiver;

    public DeepSleepLifecycleObserver(@NotNull NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onStart(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        if (this.receiver.maybeBackFromDeepSleep) {
            LogHelper.log(-1, "NetChangedReceiverLogs", "maybeBackFromDeepSleep");
            // The flag is cleared before the task starts, so later onStart calls skip the refresh
            // for as long as the flag stays false.
            this.receiver.maybeBackFromDeepSleep = false;
            new DeepSleepRefreshTask(this.receiver).start();
        }
    }
}
