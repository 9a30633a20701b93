/*
 * Keeps a process-wide synchronized set of listeners. observeNetworkState ties a listener to a
 * lifecycle: the listener is added when the owner starts and removed when it stops. Each add or
 * remove calls notifyCallbacks, which logs the set while holding its lock.
 */
package com.fenlerel.android;

import androidx.annotation.UiThread;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.log.DebugLog;

public final class NetworkStateController {

    public static final NetworkStateController instance;

    /**
     * The synchronized wrapper uses itself as its lock, so holding it in notifyCallbacks blocks
     * concurrent adds and removes during logging.
     */
    public static final Set<NetworkStateListener> callbacks;
    public static NetworkChangedReceiver receiver;

    /**
     * Adding a listener that is already present leaves the set unchanged, because membership
     * follows the listener's equals and hashCode.
     */
    public static void addCallback(final NetworkStateListener callback) {
        NetworkStateController controller = instance;
        callbacks.add(callback);
        DebugLog.logLine(-1, "NetChangedReceiverLogs", "add callback=" +
                callback.getClass().getCanonicalName());
        controller.notifyCallbacks();
    }

    public final void notifyCallbacks() {
        final Set<NetworkStateListener> lock = callbacks;
        synchronized (lock) {
            Set<NetworkStateListener> onResultCallbacks = callbacks;
            DebugLog.logLine(-1, "NetChangedReceiverLogs", "onResultCallbackList=" + onResultCallbacks);
        }
    }

    /**
     * addObserver brings the new observer up to the current state, so an owner that has already
     * started gets the listener added at once.
     */
    public static void observeNetworkState(
            LifecycleOwner owner,
            NetworkStateListener callback) {
        Lifecycle lifecycle = owner.getLifecycle();
        owner.getLifecycle().addObserver(new OnNetworkStateObserver(lifecycle, callback));
    }

    public static final class OnNetworkStateObserver implements DefaultLifecycleObserver {

        public final Lifecycle lifecycle;

        public final NetworkStateListener callback;

        @Override
        public void onStart(LifecycleOwner owner) {
            // During onStart dispatch the state is already STARTED, so this check passes for a
            // normal start.
            if (this.lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                addCallback(this.callback);
            }
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            NetworkStateController controller = instance;
            NetworkStateListener listener = this.callback;
            DebugLog.logLine(-1, "NetChangedReceiverLogs", "remove callback=" +
                    listener.getClass().getCanonicalName());
            // Removal follows the same equals and hashCode as adding.
            callbacks.remove(listener);
            controller.notifyCallbacks();
        }

        public OnNetworkStateObserver(Lifecycle lifecycle, NetworkStateListener callback) {
            this.lifecycle = lifecycle;
            this.callback = callback;
        }
    }

    public interface NetworkStateListener {

        @UiThread
        void onNetworkStateChanged(boolean connected);
    }

    static {
        instance = new NetworkStateController();
        Set<NetworkStateListener> set = Collections.synchronizedSet(new HashSet<>());
        callbacks = set;
    }
}
