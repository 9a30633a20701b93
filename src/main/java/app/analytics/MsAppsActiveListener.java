/*
 * Handles the result of the active-app request: on failure it only logs, and on success it sets a
 * one-day expiry for "active" and stores the app name under "active" in the given preferences.
 */
package app.analytics;

import android.content.SharedPreferences;

import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.connect.common.io.ApiErrorCode;
import com.fenlerel.connect.common.util.ApiExecutionListener;

import app.log.DebugLog;
import prefs.PrefsStore;

public final class MsAppsActiveListener implements ApiExecutionListener
{
    public final String appName;
    public final SharedPreferences prefs;

    public MsAppsActiveListener(String appName, SharedPreferences prefs)
    {
        this.appName = appName;
        this.prefs = prefs;
    }

    @Override
    public final void onExecuted(ApiErrorCode errorCode)
    {
        if (errorCode != null)
        {
            DebugLog.logLine(5, "AnonUtils", "could not do msapps active: " + errorCode);
            return;
        }

        DebugLog.logLine(-1, "AnonUtils", "msapps active ok " + appName);
        // 86400000 ms is 24 × 60 × 60 × 1000, one day.
        DateFormatUtils.setExpiry("active", 86400000L);
        PrefsStore.putString(prefs, "active", appName);
    }
}
