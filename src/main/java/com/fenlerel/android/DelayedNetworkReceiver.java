/*
 * Broadcast receiver used below Android P: each broadcast posts a NetworkChangeRunnable with code
 * 1 and the shared receiver to the main handler, three seconds later.
 */
package com.fenlerel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class DelayedNetworkReceiver extends BroadcastReceiver {

    public static final int RECEIVER_ID = 0;

    private final NetworkChangedReceiver networkReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        BaseApplication.mainHandler.postDelayed(new NetworkChangeRunnable(this.networkReceiver, 1), 3000L);
    }

    public DelayedNetworkReceiver(NetworkChangedReceiver networkReceiver) {
        super();
        this.networkReceiver = networkReceiver;
    }
}
