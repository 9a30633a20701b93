/*
 * Reloads the signed-in user when a broadcast carries a user state hash that differs from the one
 * the connect manager holds. On any difference it queries a token and passes it to
 * loadUserFromToken.
 */
package com.fenlerel.connect.client.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenlerel.android.BaseApplication;

import app.log.DebugLog;

import app.connect.ConnectLog;

public final class StateHashReceiver extends BroadcastReceiver
{
    /**
     * The extra key is prefixed with the app's package name and computed once when the class
     * loads, so BaseApplication must be available by then.
     */
    public static final String stateHashExtra = BaseApplication.get().getPackageName() + ".STATE_HASH";
    public final ConnectHolder owner;

    public StateHashReceiver(ConnectHolder connectManager)
    {
        owner = connectManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (owner == null)
            return;

        String newStateHash = intent.getStringExtra(stateHashExtra);
        DebugLog.logLine(Log.DEBUG, "MSConnect", "onReceive user newStateHash:" + newStateHash);

        // The holder must be a ConnectManager; any other implementation makes this cast throw
        // ClassCastException.
        final ConnectManager connectManager = (ConnectManager) this.owner;
        String stateHash = connectManager.getUserStateHash();
        boolean userChanged;
        // The comparison handles null: two nulls mean no change, while null against any string, in
        // either direction, counts as a change.
        if (stateHash == null)
            userChanged = newStateHash != null;
        else
            userChanged = !stateHash.equals(newStateHash);

        if (userChanged)
        {
            ConnectLog.log("refreshUser", "onUserChanged");

            ConnectManager.queryToken(token -> connectManager.loadUserFromToken(token));
        }
    }

    /**
     * Marker interface with no members; it only gives the receiver's owner a type.
     */
    public interface ConnectHolder
    {
    }
}
