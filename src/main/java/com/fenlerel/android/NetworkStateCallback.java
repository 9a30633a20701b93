/*
 * A connectivity callback that reacts to networks appearing and disappearing by logging the event
 * and then, after a 3000 ms delay, handing the shared NetworkChangedReceiver to a runnable.
 * Availability and loss use different runnable types and arguments.
 */
package com.fenlerel.android;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;

import org.jetbrains.annotations.NotNull;

import logging.LogHelper;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    @NotNull
    private final NetworkChangedReceiver receiver;
    public static final int DEFAULT_VALUE = 0;

    public NetworkStateCallback(@NotNull NetworkChangedReceiver receiver) {
        
        this.receiver = receiver;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(@NotNull Network network) {
        LogHelper.log(-1, "NetChangedReceiverLogs", "onAvailable network=" + network);
        // The no-argument Handler binds to the Looper of the thread delivering this callback, so
        // the delayed runnable runs on that same thread.
        new Handler().postDelayed(new com.facebook.login.c_2(this.receiver, 5), 3000L);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLost(@NotNull Network network) {
        LogHelper.log(-1, "NetChangedReceiverLogs", "onLost network=" + network);
        new Handler().postDelayed(new androidx.activity.a_2(this.receiver, 7), 3000L);
    }
}
