/*
 * Gives access to tag configuration values and pushes device, license and user tags into the
 * config loader. Reads go through getStringOrDefault, which resolves a key in ConfigLoader.config,
 * reports conflicts and applies flag overrides. The typed getters then parse that string and fall
 * back to a default. Work submitted before initialization waits in pendingTasks until flushPending
 * applies the container, pushes channel tags and sets initialized; after that, new tasks are
 * posted straight to the main handler.
 */
package app.tagmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.BaseSecureActivity;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.cfgmanager.ConfigLoader;
import com.fenlerel.cfgmanager.ConfigLoader.ConfigEditor;
import com.fenlerel.threads.ThreadUtils;
import com.fenlerel.content.MSConnectSharedPreferences;
import com.fenlerel.login.ILogin;
import com.fenlerel.monetization.MonetizationUtils;
import com.fenlerel.registration2.LicenseManager;

import analytics2.Analytics;
import app.features.FeatureFlags;
import app.log.DebugLog;
import prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TagManager {

    /**
     * flushPending holds this list's monitor while it iterates and clears, because iterating a
     * synchronized list needs manual locking.
     */
    public static final List<Runnable> pendingTasks = Collections.synchronizedList(new ArrayList<>(0));
    /**
     * Per-thread out-parameter for ConfigLoader.config.resolve, reused across lookups and reset
     * before each one.
     */
    public static final ThreadLocal<String[]> stringHolder = new ThreadLocal<String[]>() {
        @Override
        public final String[] initialValue() {
            return new String[1];
        }
    };
    /**
     * Per-thread list that resolve fills with conflicting sources for a key. It is cleared before
     * each lookup so entries from an earlier key do not trigger a report.
     */
    public static final ThreadLocal the_list = new ThreadLocal() {
        @Override
        public final Object initialValue() {
            return new ArrayList<>();
        }
    };
    /**
     * Volatile so other threads see the value flushPending sets; the shown code only ever sets it
     * to true.
     */
    public static volatile boolean initialized;
    /**
     * Last known boolean values, which getBooleanCached reads before initialization.
     */
    public static SharedPreferences cache = PrefsStore.getPrefs("tagManagerCachedValues");
    @Deprecated
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static int getInt(String key, int i) {
        return parseInt(getStringOrEmpty(key), i);
    }

    public static boolean getBoolean(String key, boolean z) {
        return parseBoolean(getStringOrEmpty(key), z);
    }

    /**
     * Before initialization str stays null, so the cached value is returned, or false if nothing
     * was cached. Afterwards a live "true" or "false" (any case) wins and is cached once
     * LicenseManager is also initialized; a live "yes" falls back to the cached value.
     */
    public static boolean getBooleanCached(String key) {
        String str = null;
        DebugLog.logLine(-1, "MSTagManager", new StringBuilder("getBooleanCached newTmInit").append(initialized).toString());
        if (initialized) {
            str = getStringOrEmpty(key);
        }
        boolean parseBoolean = parseBoolean(str, cache.getBoolean(key, false));
        if (LicenseManager.isInitialized() && initialized) {
            PrefsStore.putBoolean(cache, key, parseBoolean);
        }
        return parseBoolean;
    }

    public static float getFloat(String key, float f) {
        String stringOrEmpty = getStringOrEmpty(key);
        if (!TextUtils.isEmpty(stringOrEmpty)) {
            try {
                return Float.valueOf(stringOrEmpty).floatValue();
            } catch (NumberFormatException ignored) {
            }
        }
        return f;
    }

    /**
     * Literal "null" becomes null and an empty value becomes s; a value override (a
     * fenlerel.flag.* setting, see app.connect.login.FeatureFlags) then has the last word. A
     * conflict is reported but the value is still returned.
     */
    public static String getStringOrDefault(String key, String s) {
        String[] strings = stringHolder.get();
        strings[0] = null;
        List the_list = (List) TagManager.the_list.get();
        the_list.clear();
        ConfigLoader.scheduleUpdate(false);
        // value.isEmpty() below relies on resolve returning a non-null string.
        String value = ConfigLoader.config.resolve(key, strings, the_list);

        if (!the_list.isEmpty()) {
            // Conflicts are joined as a bracketed, comma-separated list; two entries A and B give
            // "conflict for key in [A, B]".
            StringBuilder snd = new StringBuilder("conflict for ").append(key).append(" in ");

            String conflicts;
            if (!the_list.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("[");
                for (int i = 0; i < the_list.size(); i++) {
                    stringBuilder.append(the_list.get(i));
                    if (i < the_list.size() - 1) {
                        stringBuilder.append(", ");
                    }
                }
                stringBuilder.append("]");
                conflicts = stringBuilder.toString();
            } else {
                conflicts = "";
            }
            Debug.assertIt(snd.append(conflicts).toString());
        }
        if ("null".equals(value)) {
            value = null;
        } else if (value.isEmpty()) {
            value = s;
        }
        // The override lookup receives the already-defaulted value, so its fallback is s whenever
        // the configured value was empty.
        return app.connect.login.FeatureFlags.getValue(key, value);
    }

    @NonNull
    public static String getStringOrEmpty(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * Before initialization the task is queued and later run through ThreadUtils.runOnUiThread
     * (directly when flushPending runs on the main thread). BaseSecureActivity contexts wrap it in runSafely.
     */
    public static void runWhenReady(@NonNull Runnable runnable, @Nullable Context context) {
        final Runnable runnable2;
        if (context instanceof BaseSecureActivity) {
            final Runnable finalRunnable = runnable;
            runnable2 = new Runnable() {
                @Override
                public void run() {
                    ((BaseSecureActivity) context).runSafely(finalRunnable);
                }
            };
        } else {
            runnable2 = runnable;
        }
        // Once initialized, the task is posted rather than run inline, so it executes later on the
        // main thread even when called from there.
        if (initialized) {
            BaseApplication.mainHandler.post(runnable2);
        } else {
            pendingTasks.add(runnable2);
        }
    }

    /**
     * Unlike runWhenReady, this first queues fresh user tags and requests a config update, and it
     * never wraps the task.
     */
    public static void postWhenReady(Runnable task) {
        pushUserTags(ConfigLoader.tagSink);
        ConfigLoader.scheduleUpdate(false);
        if (initialized) {
            BaseApplication.mainHandler.post(task);
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * With doForce, a forceUpdate that returns true skips the ordinary scheduled update; a false
     * result falls back to it.
     */
    public static void syncTags(boolean doForce) {
        pushUserTags(ConfigLoader.tagSink);
        if (doForce && ConfigLoader.forceUpdate()) {
            return;
        }
        ConfigLoader.scheduleUpdate(false);
    }

    /**
     * Class-synchronized, so two callers cannot both run the body. Nothing happens until
     * FeatureFlags.applyFlag(false) returns true, and once initialized is set, later calls do
     * nothing.
     */
    public static synchronized void flushPending() {
        if (FeatureFlags.applyFlag(false) && !initialized) {
            ConfigLoader.applyContainer(true);
            pushChannelTags(ConfigLoader.tagSink);
            initialized = true;
            synchronized (pendingTasks) {
                for (Runnable runnable : pendingTasks) {
                    ThreadUtils.runOnUiThread(runnable);
                }
                pendingTasks.clear();
            }
        }
    }

    /**
     * The login user name becomes the country tag, or null with no login instance; the EULA
     * agree_time preference, -1 if absent, becomes the first start time.
     */
    public static void pushUserTags(TagSink sink) {
        DateInfoTask task;
        ILogin loginInstance = BaseApplication.getLoginInstance();
        String country = null;
        if (loginInstance != null) {
            country = loginInstance.getUserName();
        }

        long eulaAgreeTime = MSConnectSharedPreferences.getEulaPreferences().getLong("agree_time", -1);
        task = new DateInfoTask(sink, country, eulaAgreeTime);
        ((ConfigEditor) sink).execute(task);
    }

    public static void pushLicenseTags(TagSink sink) {
        LicenseManager instance = LicenseManager.getInstance();
        String licenseLevelName = instance.getLicenseLevelName();
        ((ConfigEditor) sink).put("license", licenseLevelName);
        ((ConfigEditor) sink).put("isTrial", instance.isTrial2());
        ((ConfigEditor) sink).put("isPremiumWithACE", instance.isPremiumWithAce());
        ((ConfigEditor) sink).put("highestLicenseLevel", MonetizationUtils.getHighestLicenseLevel());
        ((ConfigEditor) sink).put("storageTier", instance.pricingPlan.storageTier);
        Analytics.sendAbTestGroup();
        DebugLog.logLine(3, "MSTagManager", "push isPremiumWithACE: " + instance.isPremiumWithAce());
    }

    public static void putValue(String key, Object value) {
        // Concatenating with "" stores any value as its string form; null becomes "null", which
        // getStringOrDefault later maps back to null.
        ConfigLoader.setValue(key, "" + value);
        Analytics.sendAbTestGroup();
    }

    public static void pushChannelTags(TagSink sink) {
        String settingsUrl = FeatureFlags.getSettingsUrl();
        String channel = settingsUrl;
        ((ConfigEditor) sink).putStatic("channel", channel);
        LicenseManager instance = LicenseManager.getInstance();
        final boolean isLoggedIn = BaseApplication.getLoginInstance().isLoggedIn();
        // Buckets the device into 0..999 by its id unless an override is set
        int permille = Math.abs(instance.getForcedDeviceId().hashCode() % 1000);
        // The id's hashCode modulo 1000 can be negative, hence Math.abs; a remainder of -456
        // becomes 456. A parsable permille flag replaces the result with no range check, and an
        // unparsable one is ignored.
        String forcedPermille = app.connect.login.FeatureFlags.getValue("permille", null);
        if (!TextUtils.isEmpty(forcedPermille)) {
            try {
                permille = Integer.parseInt(forcedPermille);
            } catch (Throwable ignored) {
            }
        }
        // Screen values default to the system configuration unless a flag overrides them. They are
        // resolved here on the calling thread before DeviceInfoTask is queued.
        final String smallestScreenWidthDp = app.connect.login.FeatureFlags.getValue("smallestScreenWidthDp", String.valueOf(Resources.getSystem().getConfiguration().smallestScreenWidthDp));
        final String screenDensityDpi = app.connect.login.FeatureFlags.getValue("screenDensityDpi", String.valueOf(Resources.getSystem().getConfiguration().densityDpi));

        ((ConfigEditor) sink).execute(new DeviceInfoTask(sink, permille, smallestScreenWidthDp, screenDensityDpi, instance, isLoggedIn));
    }

    /**
     * Null, empty or non-numeric text gives defaultValue, and so does " 12", since
     * Integer.parseInt rejects whitespace.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
        }

        return defaultValue;
    }

    /**
     * Case-insensitive: "TRUE" gives true, while "1", "yes" or null return def.
     */
    public static boolean parseBoolean(String str, boolean def) {
        if (str != null) {
            if ("true".equalsIgnoreCase(str))
                return true;
            if ("false".equalsIgnoreCase(str))
                return false;
        }

        return def;
    }
}
