/*
 * Sends and receives app-local broadcasts through one shared LocalBroadcastManager, using action
 * strings built from the package name and a Type constant. Each helper instance keeps at most one
 * receiver per Type in its map, and register and unregister keep that map in step with the
 * manager's registrations. subscribe and unsubscribe pass this instance to the login instance's
 * registerReceiver and unregisterReceiver.
 */
package com.fenlerel.connect;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;

import java.util.HashMap;

public final class BroadcastHelper {

    public enum Type {
        TOKEN_UPDATED, USER_CHANGED, API_ERROR;

        /**
         * Computed once per constant when the enum is first used, so BaseApplication.get() must
         * already work by then; for package name p, API_ERROR gets the action "p.API_ERROR".
         */
        private final String action = BaseApplication.get().getPackageName() + "." + name();

        public static String getAction(Type type) {
            return type.action;
        }
    }

    public HashMap<Type, BroadcastReceiver> receivers = new HashMap<>();
    /**
     * Created when the class is initialized and shared by every helper instance and by direct
     * callers elsewhere.
     */
    public static final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(BaseApplication.get());

    public static void send(@NonNull Type type, @Nullable Intent intent) {
        if (intent == null)
            intent = new Intent();
        // The caller's intent must arrive without an action, because the next line always
        // overwrites it with the Type's action.
        Debug.checkAssert(intent.getAction() == null);
        intent.setAction(Type.getAction(type));
        localBroadcastManager.sendBroadcast(intent);
    }

    public final void register(BroadcastHelper.Type type, @NonNull BroadcastReceiver broadcastReceiver) {
        // Removing first means a second register for the same Type unregisters the earlier
        // receiver; without this it would stay registered with the manager and keep receiving,
        // with nothing left in the map to unregister it.
        BroadcastReceiver existingReceiver = receivers.remove(type);

        if (existingReceiver != null) {
            if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
                new Exception("REGISTER ALREADY REGISTERED RECEIVER").printStackTrace();

            localBroadcastManager.unregisterReceiver(existingReceiver);
        }

        IntentFilter intentFilter = new IntentFilter(Type.getAction(type));
        receivers.put(type, broadcastReceiver);
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public final void unregister(BroadcastHelper.Type type) {
        BroadcastReceiver receiver = receivers.get(type);

        // Unregistering a Type that was never registered, or was already unregistered, only logs
        // when the debug flag is on.
        if (receiver == null) {
            if (DebugFlags.BROADCAST_RECEIVER_ERRORS.on)
                new Exception("UNREGISTER UNAVAILABLE RECEIVER").printStackTrace();
        } else {
            receivers.remove(type);
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    public final void subscribe() {
        BaseApplication.getLoginInstance().registerReceiver(this);
    }

    public final void unsubscribe() {
        BaseApplication.getLoginInstance().unregisterReceiver(this);
    }

}
