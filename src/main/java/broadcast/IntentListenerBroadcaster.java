/*
 * Adapts ReceiverRegistrar to the app's local broadcasts: register and unregister pass straight to
 * the local broadcast manager held by BroadcastHelper, so receivers see only intents sent through
 * that manager.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.fenlerel.connect.BroadcastHelper;

import app.util.ReceiverRegistrar;

/**
 * Registers receivers for the app's local broadcasts (the local broadcast manager).
 */
public final class IntentListenerBroadcaster implements ReceiverRegistrar {
    /**
     * One shared instance, since the class holds no state.
     */
    public static final IntentListenerBroadcaster DEFAULT = new IntentListenerBroadcaster();

    @Override
    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastHelper.localBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void unregister(BroadcastReceiver receiver) {
        BroadcastHelper.localBroadcastManager.unregisterReceiver(receiver);
    }
}
