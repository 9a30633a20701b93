/*
 * Runs in the background and sends up to three analytics events through AnonUtils.logEvents: a
 * test event, a ping and an active event. Each block rechecks on its own that the network is
 * online and that the login instance reports isBusy, so one block's outcome does not affect
 * another's. Tag-manager flags switch each event on or off. DateFormatUtils.isExpired gates the
 * test event and the ping by their own keys, and the active event also goes out when its payload
 * text changes.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.util.Log;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DateFormatUtils;
import com.fenlerel.connect.common.api.Events;
import com.fenlerel.registration2.LicenseManager;

import app.analytics2.AnalyticsHelper;
import app.concurrent.VoidTask;
import app.log.DebugLog;
import app.network.NetworkUtils;
import app.tagmanager.TagManager;
import app.util2.DialogUtils;
import eventlisteners.PingEventListener;
import navigation2.UriFragmentFactory;
import prefs.PrefsStore;

import java.util.Date;
import java.util.HashMap;

public final class ActivityTrackingTask extends VoidTask {

    @Override
    public final void doInBackground() {

        if (NetworkUtils.isNetworkOnline() && BaseApplication.getLoginInstance().isBusy()) {
            AnalyticsHelper analytics = (AnalyticsHelper) BaseApplication.get().getAppComponent();

            // The test event is off unless the tag is set, because its default is false, and it
            // also needs its isExpired key to report true.
            if (TagManager.getBoolean("EnableDAUTestEventTracking", false) && DateFormatUtils.isExpired("MSAPPS_DAU - Test Event")) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("App version", String.valueOf(DialogUtils.getAppVersion()));
                Events.EventBean eventBean = new Events.EventBean("DAU - Test Event",hashMap, new Date());
                AnonUtils.logEvents(new UriFragmentFactory(), eventBean);
            }
        }


        if (NetworkUtils.isNetworkOnline() && BaseApplication.getLoginInstance().isBusy()) {
            AnalyticsHelper analytics = (AnalyticsHelper) BaseApplication.get().getAppComponent();

            // Unlike the test event, ping tracking is on when the tag has no value, and the
            // outcome of the request goes to a PingEventListener.
            if (TagManager.getBoolean("EnablePingTracking", true) && DateFormatUtils.isExpired("Ping")) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("App version", String.valueOf(DialogUtils.getAppVersion()));
                Events.EventBean eventBean = new Events.EventBean("Ping",hashMap, new Date());
                DebugLog.logLine(Log.DEBUG, "AnonUtils", "apps ping");
                AnonUtils.logEvents(new PingEventListener(), eventBean);
            }
        }


        if (NetworkUtils.isNetworkOnline() && BaseApplication.getLoginInstance().isBusy()) {
            AnalyticsHelper analytics = (AnalyticsHelper) BaseApplication.get().getAppComponent();

            if (TagManager.getBoolean("EnableActiveTracking", true)) {

                HashMap<String, String> hashMap = new HashMap<>();

                // The active payload holds the account id, the license level name and the app
                // instance id added by AnalyticsHelper, and its toString() form is what gets
                // compared between runs.
                hashMap.put("account_id", BaseApplication.getLoginInstance().getAccountId());
                hashMap.put("license_level", LicenseManager.getInstance().getLicenseLevelName());
                ((AnalyticsHelper)BaseApplication.get().getAppComponent()).addAppInstanceId(hashMap);

                String currentData = hashMap.toString();

                String TAG = "AnonUtils";
                DebugLog.logLine(-1, TAG, "msapps active data: " + currentData);

                SharedPreferences prefs = PrefsStore.getSharedPreferences("DeviceProfilePreferencesactive");
                // Null when nothing has been stored under this key yet.
                String lastData = prefs.getString("active", null);

                // Sends when the key has expired or the payload text differs from the stored text;
                // on a first run lastData is null, so equals fails and the event goes out even
                // before expiry.
                if (DateFormatUtils.isExpired("active") || !currentData.equals(lastData)) {
                    Events.EventBean eventBean = new Events.EventBean("active",hashMap, new Date());
                    DebugLog.logLine(Log.DEBUG, TAG, "apps active");
                    // The current text and the preferences go to the listener together with the
                    // request.
                    AnonUtils.logEvents(new MsAppsActiveListener(currentData, prefs), eventBean);
                }
            }

        }

    }
}
