/*
 * Interface pairing registration of a BroadcastReceiver with an IntentFilter and its later
 * unregistration.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public interface ReceiverRegistrar
{
    void register(BroadcastReceiver receiver, IntentFilter filter);

    void unregister(BroadcastReceiver receiver);
}
