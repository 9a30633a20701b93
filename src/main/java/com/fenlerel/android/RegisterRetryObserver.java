/*
 * On every resume of the observed lifecycle, starts a RegisterRetryTask to re-read the receiver's
 * network snapshots; retryRegister adds this observer to the process lifecycle.
 */
package com.fenlerel.android;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class RegisterRetryObserver implements DefaultLifecycleObserver {

    private final NetworkChangedReceiver receiver;

    public RegisterRetryObserver(NetworkChangedReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        new RegisterRetryTask(receiver).start();
    }
}
