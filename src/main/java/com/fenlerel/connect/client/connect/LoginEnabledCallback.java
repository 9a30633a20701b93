/*
 * Handles the server's answer on whether login is enabled. On success it passes the result to
 * applyCountryAndLanguage, stores the flag on the shared settings object and in preferences, and
 * sets or clears an expiry time for the next check. When the flag differs from the earlier
 * in-memory value, the connect manager dispatches a loginEnabledChanged event. A failed result
 * changes nothing.
 */
package com.fenlerel.connect.client.connect;

import app.tagmanager.TagManager;

import app.remote.ApiResult;
import app.remote.ResultCallback;

import app.connect.ConnectLog;
import app.connect.ConnectPrefs;

public final class LoginEnabledCallback implements ResultCallback<Boolean>
{
    public final ConnectManager.ConnectSettings owner;

    public LoginEnabledCallback(ConnectManager.ConnectSettings owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public void onResult(ApiResult<Boolean> result)
    {
        final ConnectManager.ConnectSettings connectSettings = owner;
        boolean lastEnabled;
        boolean enabled;

        if (result.isSuccess())
        {
            connectSettings.connectManager.applyCountryAndLanguage(result);

            lastEnabled = connectSettings.enabled;
            // Only an explicit Boolean.TRUE counts as enabled, so a null value is treated as
            // disabled.
            enabled = result.isSuccess() && Boolean.TRUE.equals(result.value);

            ConnectLog.log("on connect enabled result : ", enabled);

            connectSettings.enabled = enabled;

            ConnectPrefs.putBoolean("enabled", enabled);

            // The expiry is now plus days in milliseconds. The 1000L factor makes the sum long
            // arithmetic: the default 30 days adds 2,592,000,000 ms, which would overflow an int.
            // A disabled result stores -1 instead.
            int days = TagManager.getInt("daysToCheckAgainIsLoginEnabled", 30);
            if (!enabled)
                ConnectPrefs.putLong("com.fenlerel.connect.client.connect.d", "expires", -1);
            else
                ConnectPrefs.putLong("com.fenlerel.connect.client.connect.d", "expires", 1000L * 60L * 60L * 24L * days + System.currentTimeMillis());

            // Compares against the in-memory value read before it was overwritten, so the event
            // fires only on a real change, for example true then false.
            if (lastEnabled != enabled)
            {
                ConnectLog.log("connect enabled mark changed: ", "oldEnabledValue", lastEnabled, "newEnabledValue", enabled);

                connectSettings.connectManager.dispatchEvent(ConnectEvent.Type.loginEnabledChanged, enabled, null);
            }
        }
    }
}
