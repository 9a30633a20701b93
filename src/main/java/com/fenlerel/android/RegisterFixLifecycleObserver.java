/*
 * A lifecycle observer that starts a RegisterFixRefreshTask for the shared NetworkChangedReceiver
 * each time the observed owner resumes.
 */
package com.fenlerel.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public final class RegisterFixLifecycleObserver implements DefaultLifecycleObserver {

    @NotNull
    private final NetworkChangedReceiver receiver;

    public RegisterFixLifecycleObserver(@NotNull NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override // androidx.lifecycle.DefaultLifecycleObserver
    public void onResume(@NotNull LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Unlike the deep-sleep observer, no flag guards this call, so each resume launches a new
        // task.
        new RegisterFixRefreshTask(this.receiver).start();
    }
}
