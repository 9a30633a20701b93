/*
 * Ties a login state listener to an Android lifecycle. The listener is added to the app's login
 * instance when the owner reaches startEvent, and removed on the event that
 * LifecycleUtils.getOppositeLifecycleEvent reports as its opposite. The constructor adds the
 * observer at once, so close is what detaches it from the lifecycle.
 */
package com.fenlerel.login;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.fenlerel.android.BaseApplication;

import java.io.Closeable;

import app.util.LifecycleUtils;

import kotlin.jvm.internal.Intrinsics;

public final class LifecycleLoginListener implements Closeable {

    public final LifecycleOwner owner;
    public final Lifecycle.Event startEvent;
    public final ILogin.LoginStateListener listener;

    public LifecycleLoginListener(LifecycleOwner lifecycleOwner,
                                  Lifecycle.Event startEvent,
                                  ILogin.LoginStateListener listener) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
        Intrinsics.checkNotNullParameter(startEvent, "startEvent");
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.owner = lifecycleOwner;
        this.startEvent = startEvent;
        this.listener = listener;
        // If the owner is already past startEvent, the catch-up events sent on adding the observer
        // can register the listener at once.
        this.owner.getLifecycle().addObserver(observer);
    }

    public final LifecycleObserver observer = new LifecycleObserver() {
        @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
        public final void onEvent(LifecycleOwner lifecycleOwner, Lifecycle.Event event) {
            Intrinsics.checkNotNullParameter(lifecycleOwner, "lifecycleOwner");
            Intrinsics.checkNotNullParameter(event, "event");
            if (event == startEvent) {
                BaseApplication.getLoginInstance().addLoginListener(listener);
            } else if (event == LifecycleUtils.getOppositeLifecycleEvent(startEvent)) {
                BaseApplication.getLoginInstance().removeLoginListener(listener);
            }
        }
    };

    /**
     * Removes only the lifecycle observer; it does not call removeLoginListener itself.
     */
    @Override
    public void close() {
        this.owner.getLifecycle().removeObserver(observer);
    }
}
