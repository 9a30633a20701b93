/*
 * Builds a LifecycleReceiver that hands broadcasts matching a filter to an IntentReceiver while
 * the owner's lifecycle allows. The callback is wrapped in ReceiverIntentHandler, which casts each
 * argument to Intent and returns Unit, so the Kotlin-typed receiver can drive a plain Java
 * interface.
 */
package app.util;

import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.fenlerel.util.LifecycleReceiver;
import com.fenlerel.util.StartCall;

import broadcast.IntentListenerBroadcaster;

public final class LifecycleReceiverFactory {

    /**
     * Ties intentReceiver to the owner's lifecycle using IntentListenerBroadcaster.DEFAULT (local broadcasts),
     * Lifecycle.Event.ON_START and StartCall.NONE. Each intent reaches it through
     * ReceiverIntentHandler.
     */
    @NonNull
    public static LifecycleReceiver createReceiver(
            @NonNull LifecycleOwner lifecycleOwner,
            @NonNull IntentFilter filter,
            @NonNull IntentReceiver intentReceiver) {
        return new LifecycleReceiver(
                lifecycleOwner,
                filter,
                IntentListenerBroadcaster.DEFAULT,
                Lifecycle.Event.ON_START,
                StartCall.NONE,
                new ReceiverIntentHandler(intentReceiver));
    }
}
