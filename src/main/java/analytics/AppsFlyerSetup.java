/*
 * Starts the AppsFlyer SDK when its feature flag is on and turns the SDK's attribution callbacks
 * into analytics events and stored values. initAppsFlyer builds a listener, then configures and
 * starts the shared AppsFlyerLib instance. Conversion data that arrives later is logged, copied
 * into an analytics event, written to the AppsFlyer preferences, and then pushed to TagManager by
 * reportAttributionToPrefs. Every event send also needs the TagManager flag EnableAppsFlyerEvents,
 * but storing attribution does not. fetchOaid is a separate lookup that reads an OAID by
 * reflection when HUAWEI_BUILD is set.
 */
package analytics;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.monetization.HuaweiNotificationUtils;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import analytics2.Analytics;
import analytics2.AnalyticsEvent;

import app.log.DebugLog;
import app.tagmanager.TagManager;
import app.util2.AppUtils;
import app.util2.StringUtils;

import app.features.FeatureFlags;

import prefs.PrefsStore;

public final class AppsFlyerSetup {
    /**
     * Shared by two users: the listener writes four attribution keys here, and
     * reportAttributionToPrefs reads them back. It is obtained once, when the class loads.
     */
    public static SharedPreferences prefs = PrefsStore.getPrefs("AppsFlyer");

    /**
     * Keys are renamed for TagManager: af_status and af_keywords keep their names, while
     * media_source and campaign gain an af_ prefix. A key that was never written is published as
     * null.
     */
    public static void reportAttributionToPrefs() {
        TagManager.putValue("af_status", prefs.getString("af_status", null));
        TagManager.putValue("af_media_source", prefs.getString("media_source", null));
        TagManager.putValue("af_campaign", prefs.getString("campaign", null));
        TagManager.putValue("af_keywords", prefs.getString("af_keywords", null));
    }

    @Nullable
    @WorkerThread
    public static String fetchOaid() {
        // checkAssert is given whether the caller is off the main thread. When it reports false,
        // no lookup is done and null is returned.
        if (!Debug.checkAssert(Looper.getMainLooper().getThread() != Thread.currentThread())) {
            return null;
        }
        if (HuaweiNotificationUtils.HUAWEI_BUILD) {
            try {
                // The class is found by name, so if it is absent Class.forName throws
                // ClassNotFoundException and control reaches the catch. invoke with a null
                // receiver calls the static getOaid.
                Class<?> c = Class.forName("com.fenlerel.ads.HuaweiAdsUtils");
                Method getOaid = c.getMethod("getOaid");
                return (String) getOaid.invoke(null);
            } catch (Throwable t) {
                // Every failure goes to Debug.assertCause and falls through to null. This includes
                // a missing method and a result that is not a String (ClassCastException).
                Debug.assertCause(t);
            }
        }
        return null;
    }

    public static void initAppsFlyer() {
        // With the flag off, the SDK is never initialised and no listener is registered.
        if (!FeatureFlags.isAppsFlyerEnabled()) {
            return;
        }
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                DebugLog.logLine(-1, "AppsFlyer", "onConversionDataSuccess");
                AnalyticsEvent ev = Analytics.createEvent("apps_flyer_install_conversion");
                for (String attrName : map.keySet()) {
                    Object value = map.get(attrName);
                    String valueString = String.valueOf(value);
                    ExecutorService executor = AppUtils.executor;
                    DebugLog.logLine(-1, "AppsFlyer", String.format("attribute: %s = (%s) %s", attrName, (value == null ? "null" : value.getClass().getSimpleName()), valueString));
                    // Every attribute becomes a parameter, even a null value, which String.valueOf
                    // turns into the text "null". Names pass through truncate with a limit of 40
                    // and values with a limit of 100.
                    ev.putParam(StringUtils.truncate(attrName, 40), StringUtils.truncate(valueString, 100));
                }
                // First launch counts only for a Boolean true. The text "true", a missing key or a
                // disabled flag each leave the built event unsent.
                if (TagManager.getBoolean("EnableAppsFlyerEvents", false)
                        && Boolean.TRUE.equals(map.get("is_first_launch"))) {
                    ev.sendMsEvent();
                }

                // Persist the attribution data and publish it
                PrefsStore.putString(prefs, "af_status", String.valueOf(map.get("af_status")));
                // String.valueOf stores a missing attribute as the text "null", not as an absent
                // key. reportAttributionToPrefs then publishes "null" for it rather than null.
                PrefsStore.putString(prefs, "media_source", String.valueOf(map.get("media_source")));
                PrefsStore.putString(prefs, "campaign", String.valueOf(map.get("campaign")));
                PrefsStore.putString(prefs, "af_keywords", String.valueOf(map.get("af_keywords")));
                // Runs after the writes, so TagManager receives the values just stored.
                reportAttributionToPrefs();
            }

            @Override
            public void onConversionDataFail(String error) {
                DebugLog.logLine(-1, "AppsFlyer", "error getting conversion data: " + error);
                // The failure event is built only when the flag is on; the log line is written
                // either way.
                if (TagManager.getBoolean("EnableAppsFlyerEvents", false)) {
                    AnalyticsEvent ev = Analytics.createEvent("apps_flyer_install_conversion_failure");
                    ev.putParam("errorMessage", StringUtils.truncate(error, 100));
                    ev.sendMsEvent();
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                DebugLog.logLine(-1, "AppsFlyer", "onAppOpenAttribution");
                AnalyticsEvent ev = Analytics.createEvent("apps_flyer_app_open_attribution");
                for (String attrName : attributionData.keySet()) {
                    DebugLog.logLine(-1, "AppsFlyer", "attribute: " + attrName + " = " + attributionData.get(attrName));
                    ev.putParam(StringUtils.truncate(attrName, 40), StringUtils.truncate(attributionData.get(attrName), 100));
                }
                // Unlike conversion data, app-open attribution is sent without any first-launch
                // check.
                if (TagManager.getBoolean("EnableAppsFlyerEvents", false)) {
                    ev.sendMsEvent();
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                DebugLog.logLine(-1, "AppsFlyer", "error onAttributionFailure : " + s);
                if (TagManager.getBoolean("EnableAppsFlyerEvents", false)) {
                    AnalyticsEvent ev = Analytics.createEvent("apps_flyer_attribution_failure");
                    ev.putParam("errorMessage", StringUtils.truncate(s, 100));
                    ev.sendMsEvent();
                }
            }
        };
        // All configuration comes before start, and init comes before start as the SDK requires.
        // The listener handed to init receives the callbacks above. SDK debug logging follows
        // BaseApplication.isLogsEnabled.
        AppsFlyerLib.getInstance().setDebugLog(BaseApplication.isLogsEnabled());
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, BaseApplication.get());
        AppsFlyerLib.getInstance().setCollectOaid(true);
        AppsFlyerLib.getInstance().start(BaseApplication.get());
    }
}
