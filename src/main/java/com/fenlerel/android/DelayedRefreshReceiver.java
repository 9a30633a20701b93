/*
 * A broadcast receiver that answers every delivered intent by scheduling delayed work for the
 * shared NetworkChangedReceiver, ignoring both the context and the intent.
 */
package com.fenlerel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public final class DelayedRefreshReceiver extends BroadcastReceiver {

    @NotNull
    private final NetworkChangedReceiver receiver;
    public static final int defaultCode = 0;

    public DelayedRefreshReceiver(@NotNull NetworkChangedReceiver receiver) {

        this.receiver = receiver;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(@NotNull Context context, @NotNull Intent intent) {
        // Posts to the application-wide BaseApplication.mainHandler, so the runnable gets the
        // receiver and the value 5 three seconds after each broadcast.
        BaseApplication.mainHandler.postDelayed(new com.facebook.appevents.SingleTargetRunnable(this.receiver, 5), 3000L);
    }
}
