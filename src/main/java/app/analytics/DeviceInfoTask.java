/*
 * Gathers device, build, license, push-token and referrer details into a map and registers them
 * through ConnectManager.DeviceRegistrar, then pings through it at most once per calendar day. Two
 * maps are kept. fullInfo is stored as text and compared with the last stored text to decide
 * whether to send. globalData (signing fingerprint, screen size, operator) is merged in only at
 * send time. Both decisions run in blocks synchronized on LoginFactory.class, so concurrent
 * instances of this task make them one at a time.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fenlerel.AppSignatureHelper;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.connect.client.connect.ConnectManager;
import com.fenlerel.office.googleAnaliticsTracker.ReferrerReceiver;
import com.fenlerel.registration2.LicenseManager;

import app.analytics2.AnalyticsHelper;
import app.concurrent.VoidTask;
import app.features.FeatureFlags;
import app.log.DebugLog;
import app.tagmanager.TagManager;
import app.util.ActivityHelper;
import app.util2.DialogUtils;
import analytics2.Analytics;
import prefs.PrefsStore;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public final class DeviceInfoTask extends VoidTask {

    /**
     * True skips the refresh-period check, so the info is saved and sent whenever the flag checks
     * below allow it.
     */
    public final boolean forceUpdate;

    public DeviceInfoTask(String token, boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void doInBackground() {
        final AnalyticsHelper analytics = (AnalyticsHelper) BaseApplication.get().getAppComponent();

        DisplayMetrics metrics = BaseApplication.get().getResources().getDisplayMetrics();

        HashMap<String, String> fullInfo = new HashMap<>();
        HashMap<String, String> globalData = new HashMap<>();
        fullInfo.put("OS", "Android");

        fullInfo.put("FW", Build.VERSION.SDK_INT + "");
        fullInfo.put("model", Build.MODEL);
        fullInfo.put("brand", Build.MANUFACTURER);
        fullInfo.put("hasGooglePlayServices", "" + AnonUtils.isGooglePlayServicesAvailable());

        // Purchase details are added only for premium licenses; values not stored become empty
        // strings.
        if (LicenseManager.getInstance().isPremium()) {
            SharedPreferences deviceIdPreferences = PrefsStore.getPreferences("DeviceIdRegistration");
            fullInfo.put("inAppItem", deviceIdPreferences.getString("InAppItem", ""));
            fullInfo.put("orderId", deviceIdPreferences.getString("orderId", ""));
            fullInfo.put("purchaseTime", deviceIdPreferences.getString("purchaseTime", ""));
            fullInfo.put("purchaseToken", deviceIdPreferences.getString("purchaseToken", ""));
            fullInfo.put("premiumActivationType", LicenseManager.getActivationTypeName(LicenseManager.getInstance().premiumActivationType));
        }

        fullInfo.put("packageName", BaseApplication.get().getPackageName());
        // Whole hours of the raw offset, truncated toward zero and without daylight saving: a raw
        // offset of 19,800,000 ms gives 19800000 / 3600000 = 5.
        fullInfo.put("timezone",  TimeZone.getDefault().getRawOffset()/(1000 * 60 * 60) + "");
        fullInfo.put("buildNumber", String.valueOf(DialogUtils.getAppVersion()));
        fullInfo.put("dpi", metrics.densityDpi +"");
        fullInfo.put("form", Analytics.deviceForm());

        boolean systemApp = DialogUtils.isSystemApp();
        fullInfo.put("system", systemApp ? "true" : "false");
        fullInfo.put("channel", FeatureFlags.getSettingsUrl());

        // May block while fetchFirebaseToken waits for Firebase when no cached token matches the
        // current sender ID.
        String token = AnonUtils.getFirebaseToken();

        DebugFlags debugFlags = DebugFlags.ANON_UTILS_LOGS;
        boolean firebaseLogsOn = debugFlags.on;

        // Each token key is added only when its token is non-null.
        if (token != null)
            fullInfo.put("firebaseToken", token);

        token = AnonUtils.getHuaweiToken();

        boolean huaweiLogsOn = debugFlags.on;

        if (token != null)
            fullInfo.put("huaweiToken", token);

        fullInfo.put("arch", System.getProperty("os.arch"));

        String referrer = ReferrerReceiver.getReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            fullInfo.put("referrer", referrer);
        }

        analytics.addAppInstanceId(fullInfo);
        fullInfo.put("os_version", Build.VERSION.RELEASE);
        fullInfo.put("aid", Settings.Secure.getString(BaseApplication.get().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));

        globalData.put("fp", AppSignatureHelper.getAppSHA1());
        // Larger side first: a 1080 by 2340 display gives "2340/1080".
        globalData.put("screen", Math.max(metrics.widthPixels, metrics.heightPixels) + "/" + Math.min(metrics.widthPixels, metrics.heightPixels));
        globalData.put("operator", DialogUtils.getNetworkOperator());

        // -1 marks a forced update; otherwise the tag value, default 0, is used below as a
        // Calendar field number.
        int refreshDataEveryDays = -1;
        if (!forceUpdate) {
            refreshDataEveryDays = TagManager.getInt("deviceInfoRefreshPeriod", 0);
        }

        synchronized (LoginFactory.class) {
            ConnectManager.DeviceRegistrar loginAction = new ConnectManager.DeviceRegistrar();
            // The whole info report is skipped during automated tests and when either of the two
            // login feature flags is enabled.
            if (!ActivityHelper.isAutomatedTest()
                    && !app.connect.login.FeatureFlags.isEnabled("restricted") && !app.connect.login.FeatureFlags.isEnabled("is-account-authenticator-ignored")) {
                SharedPreferences devProfPrefs = PrefsStore.getPreferences("DeviceProfilePreferences");
                long lastReported = devProfPrefs.getLong("DeviceProfileUpdated", 0);

                SharedPreferences deviceProfilePrefs = PrefsStore.getSharedPreferences("DeviceProfilePreferences");

                DebugLog.logLine(Log.DEBUG, "AnonUtils", "device data:" + refreshDataEveryDays + "," + lastReported);
                // A forced update, or no stored report time (0), takes the else branch and sends
                // without comparing.
                if (refreshDataEveryDays != -1 && lastReported != 0) {
                    String info = deviceProfilePrefs.getString("DeviceProfileInfo", "");
                    String newInfo = fullInfo.toString();

                    // Both readings use refreshDataEveryDays as the Calendar field; with 6
                    // (Calendar.DAY_OF_YEAR) a later day of year than the saved one triggers a
                    // send.
                    int type = new GregorianCalendar().get(refreshDataEveryDays);
                    Date stored = new Date(lastReported);
                    Calendar calendarSaved = new GregorianCalendar();
                    calendarSaved.setTime(stored);
                    int saved = calendarSaved.get(refreshDataEveryDays);

                    // Sends when that field has advanced or the text differs. The stored text is
                    // taken before globalData is merged, so a change to the fingerprint, screen or
                    // operator alone does not count as a change.
                    if (type > saved || !info.equals(newInfo)) {
                        deviceProfilePrefs.edit().putString("DeviceProfileInfo", fullInfo.toString()).apply();
                        fullInfo.putAll(globalData);
                        loginAction.saveDeviceInfo(fullInfo);
                    }
                    else {
                        DebugLog.logLine(Log.DEBUG, "AnonUtils", "device data still same");
                    }
                } else {
                    deviceProfilePrefs.edit().putString("DeviceProfileInfo", fullInfo.toString()).apply();
                    fullInfo.putAll(globalData);
                    loginAction.saveDeviceInfo(fullInfo);
                }
            }
        }

        synchronized (LoginFactory.class) {
            ConnectManager.DeviceRegistrar loginAction = new ConnectManager.DeviceRegistrar();
            SharedPreferences deviceProfilePrefs = PrefsStore.getSharedPreferences("DeviceProfilePreferences");
            // 0 means no ping time is stored, and the else branch pings at once.
            long pingDevice = deviceProfilePrefs.getLong("DeviceProfilePing", 0);
            DebugLog.logLine(Log.DEBUG, "AnonUtils", "pingDevice " + pingDevice);
            if (pingDevice != 0) {
                int type = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
                Date stored = new Date(pingDevice);
                Calendar calendarSaved = new GregorianCalendar();
                calendarSaved.setTime(stored);
                int saved = calendarSaved.get(Calendar.DAY_OF_YEAR);

                // A later day of year, or a later year, pings.
                if (type > saved || new GregorianCalendar().get(Calendar.YEAR) > calendarSaved.get(Calendar.YEAR)) {
                    // Example: saved on day 365 of one year and run on day 1 of the next, the day
                    // test fails but the year test pings.
                    loginAction.ping();
                } else {
                    DebugLog.logLine(Log.DEBUG, "AnonUtils", "pingDevice still same");
                }
            } else {
                loginAction.ping();
            }
        }
    }
}
