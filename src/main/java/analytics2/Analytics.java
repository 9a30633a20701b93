/*
 * Holds one process-wide FirebaseAnalytics instance and routes user properties and events to it.
 * init registers a Firebase app if none exists and fetches the instance. When
 * FeatureFlags.applyFlag(false) returns true, init also enables collection, applies the user
 * properties that setUserProperty queued earlier, and sets a fixed group of device and install
 * properties. pendingParams is both that queue and the lock for the ready flag, so each
 * setUserProperty call either writes straight through or queues. logEvent and the log* wrappers
 * turn name/value pairs into an AnalyticsEvent and dispatch it.
 */
package analytics2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.debug.DebugFlags;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.HuaweiNotificationUtils;

import eula.EulaUtils;

import app.features.FeatureFlags;

import app.log.DebugLog;

import prefs.PrefsStore;

import app.tagmanager.TagManager;

import app.util2.AppUtils;
import app.util2.DialogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

    /**
     * Evaluated once when the class loads; any one of the four sources turns it on.
     * AnalyticsEvent.dispatch reads it to decide whether to print each event.
     */
    public static final boolean LOGGING_ENABLED = BaseApplication.isBuildFlagEnabled("FireBaseAnalytics_logging") || DebugFlags.FIREBASE_ANALYTICS_PRINT_LOGS.on || BaseApplication.isLogsEnabled() || Debug.isDebugLogging;

    public static String TAG = "FireBaseAnalytics";
    public static String JSON_TAG = "FBAnalyticsJSON";

    /**
     * Stays null until init succeeds. createEvent passes whatever value it holds at that moment,
     * and dispatch discards an event whose instance is null after logging a debug line.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public static final SharedPreferences prefs = PrefsStore.getSharedPreferences(TAG);
    /**
     * Holds user properties set before ready becomes true, keyed by name so the last value per
     * name wins. Also the monitor that guards ready.
     */
    public static final HashMap<String, String> pendingParams = new HashMap<>();
    /**
     * Written only while holding the pendingParams lock, and read under the same lock by isEnabled
     * and setUserProperty.
     */
    public static boolean ready = false;

    @SuppressLint("MissingPermission")
    public static synchronized void init() {
        // Under the test runner nothing is created. firebaseAnalytics stays null and ready stays
        // false, so user properties keep queuing.
        if (Debug.isTestRunner) {
            return;
        }
        if (firebaseAnalytics == null) {
            // Any Throwable from Firebase setup is swallowed here, which can leave
            // firebaseAnalytics null.
            try {
                BaseApplication.get();
                // getApps copies the registered instances under FirebaseApp's lock, so the
                // emptiness check works on a snapshot.
                List<FirebaseApp> apps = FirebaseApp.getApps(BaseApplication.get());
                // initialize first if no instance is registered yet
                if (apps.isEmpty()) {
                    FirebaseApp.initializeApp(BaseApplication.get());
                }
                // Obtain the FirebaseAnalytics instance.
                firebaseAnalytics = FirebaseAnalytics.getInstance(BaseApplication.get());
            } catch (Throwable ignored) {
            }
        }
        // Collection, the queue drain and the fixed properties happen only when this returns true.
        // Otherwise ready stays false and setUserProperty keeps queuing.
        if (FeatureFlags.applyFlag(false)) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            // Setting ready and draining inside one lock means a concurrent setUserProperty is
            // either queued before the drain or written directly after it, so no value falls
            // between the two paths.
            synchronized (pendingParams) {
                ready = true;
                for (Map.Entry<String, String> entry : pendingParams.entrySet()) {
                    firebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
                }

                // Cleared so that a later init call does not apply the same values again.
                pendingParams.clear();
            }
            // These properties are set after the drain, so they override any queued value that has
            // the same name.
            firebaseAnalytics.setUserProperty("preloaded", DialogUtils.isPreloaded() ? "yes" : "no");
            firebaseAnalytics.setUserProperty("channel", FeatureFlags.getSettingsUrl());
            firebaseAnalytics.setUserProperty("installer_current", AppUtils.getInstallerName());
            firebaseAnalytics.setUserProperty("eula_accepted", EulaUtils.isAccepted() ? "yes" : "no");
            firebaseAnalytics.setUserProperty("device_form", deviceForm());
            firebaseAnalytics.setUserProperty("smallestScreenWidthDp", TagManager.getStringOrEmpty("smallestScreenWidthDp")); //$NON-NLS-1$
            firebaseAnalytics.setUserProperty("screenDensityDpi", TagManager.getStringOrEmpty("screenDensityDpi")); //$NON-NLS-1$

            // Sets the current login state now; the listener registered below sends it again when
            // the token changes or the user logs out.
            updateUserId();

            // Set huawei specific parameters

            if (HuaweiNotificationUtils.HUAWEI_BUILD) {
                try {
                    // The class and its static no-argument initAnalytics method are resolved by
                    // name at runtime. Any failure, including a missing class, is reported through
                    // Debug.reportAssertCause and not thrown.
                    Class<?> huaweiUtilsClass = Class.forName("com.fenlerel.monetization.HuaweiUtilsImpl");
                    Method method = huaweiUtilsClass.getMethod("initAnalytics");
                    method.invoke(null);
                } catch (Throwable e) {
                    Debug.reportAssertCause(e);
                }
            }
        }

        // Registered whether or not the flag block ran. Only token changes and logout do anything,
        // and both resend the user id.
        BaseApplication.getLoginInstance().addLoginListener(new ILogin.LoginStateListener() {
            @Override
            public void onLoginStart() {
            }

            @Override
            public void onLoginFinish() {
            }

            @Override
            public void onLoginCancel() {
            }

            @Override
            public void onNameChanged(String accountName) {
            }

            @Override
            public void onTokenChanged(String accountId) {
                updateUserId();
            }

            @Override
            public void onLogout() {
                updateUserId();
            }

            @Override
            public void onSessionExpired() {
            }
        });
    }

    /**
     * Whether init has enabled collection (the analytics flag passed); events are sent only then.
     */
    public static boolean isEnabled() {
        synchronized (pendingParams) {
            return ready;
        }
    }

    /**
     * Checks Chromebook first, so a device that is both a Chromebook and a tablet reports
     * "chromebook". Any device that is neither reports "phone".
     */
    public static String deviceForm() {
        if (DeviceUtils.isChromebook()) {
            return "chromebook";
        } else {
            if (DialogUtils.isTablet(BaseApplication.get(), false)) {
                return "tablet";
            } else {
                return "phone";
            }
        }
    }

    /**
     * Prints and sends an event to the FireBase Analytics console.
     *
     * @param eventName       must match the regex [\w\d_]+
     * @param paramsAndValues must have an even number of elements. The even-numbered elements must be
     *                        Strings and will be used as parameter names. The odd-numbered elements can
     *                        be arbitrary Objects (most should be Strings) and will be used as
     *                        parameter values. The length (string value) of each parameter value must
     *                        not exceed 100 characters
     */
    public static void logEvent(String eventName, Object... paramsAndValues) {
        AnalyticsEvent event = createEvent(eventName);
        // Reads the pairs two at a time. A pair whose name is not a String is skipped, and an odd
        // trailing element is ignored. For example, ("a", 1, 5, "x", "b") puts only a=1.
        for (int i = 0; i + 1 < paramsAndValues.length; i += 2) {
            if (paramsAndValues[i] instanceof String) {
                event.putParam((String) paramsAndValues[i], paramsAndValues[i + 1]);
            }
        }

        event.dispatch();
    }

    public static void setUserProperty(String name, String value) {
        // Before init marks ready, the value waits in pendingParams and is applied during init;
        // after that it goes straight to Firebase.
        synchronized (pendingParams) {
            if (ready) {
                firebaseAnalytics.setUserProperty(name, value);
            } else {
                pendingParams.put(name, value);
            }
        }
    }

    /**
     * Sends (under the current session) an analytics user property
     * for the a/b test group in which this user is.
     */
    public static void sendAbTestGroup() {
        // If the tag has no value, null is passed through unchanged, either queued or sent.
        setUserProperty("ab_test_group",
          TagManager.getStringOrDefault("ab_test_group", null));
    }

    /**
     * Sets the FirebaseUserId to the current accountId or "" if user is not logged in.
     */
    public static void updateUserId() {
        // Calls setUserId directly without checking ready, so the id is set even when the flag
        // block in init did not run.
        String accountId = BaseApplication.getLoginInstance().getAccountId();
        if (accountId == null) {
            accountId = "";
        }
        DebugLog.logLine(-1, Analytics.TAG, "set FirebaseUserId = " + accountId);
        firebaseAnalytics.setUserId(accountId);
    }

    /**
     * Creates and returns an {@link AnalyticsEvent} object.
     */
    public static AnalyticsEvent createEvent(String eventName) {
        // The event keeps its own reference to the instance passed here, so a later init does not
        // affect an event that already exists.
        return new AnalyticsEvent(eventName, firebaseAnalytics);
    }

    public static void logMsEvent(String msEventName, String key, Object value) {
        // The wrapped name takes up one of the event's parameter slots under the key "name",
        // leaving one slot fewer for the caller's pairs.
        logEvent("msevent", "name", msEventName, key, value);
    }

    public static void logMsEvent(String msEventName, String key1, Object value1, String key2, Object value2) {
        logEvent("msevent", "name", msEventName, key1, value1, key2, value2);
    }

    public static void logMsEvent(String msEventName, String key1, Object value1, String key2, Object value2, String key3, Object value3) {
        logEvent("msevent", "name", msEventName, key1, value1, key2, value2, key3, value3);
    }

    /**
     * Values may be of any type. dispatch turns types other than String, Double, Long, Integer and
     * Boolean into strings with toString and asserts.
     */
    public static void logVaultAddFile(Object storage, Object fileExtension, Object source, Object depth) {
        logEvent("vault_add_file", "storage", storage, "file_extension", fileExtension, "source", source, "depth", depth);
    }

    public static void logType(String msEventName, Object type) {
        logEvent(msEventName, "type", type);
    }

    public static void logStorageEvent(String anotherStorageContext, Object anotherStorageType, String storageEvent, Object storageType) {
        // The first argument is used as the event name and the second is sent under "storage". For
        // example, ("copy", "sd", "result", "ok") logs event "copy" with storage=sd and result=ok.
        logEvent(anotherStorageContext, "storage", anotherStorageType, storageEvent, storageType);
    }

    public static void logStorageEvent(String msEventName, Object type, String anotherStorageContext, Object anotherStorageType, String storageEvent, Object storageType) {
        // Same as the overload above, but with a separate event name and one more caller-chosen
        // key and value pair.
        logEvent(msEventName, "storage", type, anotherStorageContext, anotherStorageType, storageEvent, storageType);
    }


}
