/*
 * Collects static helpers built around the application object: showing and closing dialogs without
 * crashing on a dead activity, loading drawables, reading screen size and system bar state,
 * reading package and device facts, and gathering key/values for the crash reporter. Many public
 * methods are thin aliases that forward to one worker (showDialog, runSafely, getDrawable,
 * isTablet, getAppVersionCode, isPackageAllowed, putValue), so changing a worker changes every
 * alias at once. Helpers that take a nullable Context fall back to BaseApplication.get(). Within
 * this class, key/values are stored in keyValues under the map's own lock and reach the crash
 * reporter only when reportKeyValues runs, either from putValue or just before an exception is
 * recorded.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.threads.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Dialog, drawable, device and package helpers shared by the whole app, plus the executors the
 * background tasks run on and the key/values that go with crash reports.
 */
public final class DialogUtils {

    /** Background tasks (VoidTask, ResultTask and the AsyncTasks of the app) run here. */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Holds the same pool object as executor under a second name, so shutting one down shuts down
     * both.
     */
    public static final ExecutorService EXECUTOR = executor;
    /** Runs its tasks one after the other, in the order they were queued. */
    public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    /** Key/values attached to crash reports; kept in order so a report lists them as set. */
    public static final Map<String, String> keyValues = new LinkedHashMap<>();

    // ---------------------------------------------------------------------------------------
    // dialogs

    /**
     * Shows the dialog unless its activity is finishing or gone. A failure to show (a dead window
     * token) is reported and swallowed.
     */
    public static void showDialog(@Nullable Dialog dialog) {
        // A null dialog is a no-op, so callers can pass a field that may not have been built yet.
        if (dialog == null) {
            return;
        }
        // The owner is looked up before show() because showing on a finishing or destroyed
        // activity fails. When no activity is found, the show is still attempted and the catch
        // below handles any failure.
        Activity owner = getOwnerActivity(dialog);
        if (owner != null && (owner.isFinishing() || owner.isDestroyed())) {
            return;
        }
        // The window token can still go away between the check and show(). Both exception types go
        // to Debug.assertCause instead of being rethrown, so the caller carries on as if the
        // dialog had simply not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException | IllegalStateException e) {
            Debug.assertCause(e);
        }
    }

    /**
     * Forwards to showDialog, with the same null and finishing checks.
     */
    public static void show(@Nullable Dialog dialog) {
        showDialog(dialog);
    }

    /**
     * This only shows the dialog through showDialog; nothing is run on another thread.
     */
    public static void runTask(@Nullable Dialog dialog) {
        showDialog(dialog);
    }

    public static void showDialogSafely(@Nullable Dialog dialog) {
        showDialog(dialog);
    }

    public static boolean isShowing(@Nullable Dialog dialog) {
        // A null dialog counts as not showing.
        return dialog != null && dialog.isShowing();
    }

    @Nullable
    public static Activity getOwnerActivity(Dialog dialog) {
        // An owner activity set explicitly on the dialog wins; otherwise the dialog's context
        // chain is walked.
        Activity a = dialog.getOwnerActivity();
        if (a != null) {
            return a;
        }
        Context c = dialog.getContext();
        // Each getBaseContext step unwraps one wrapper layer. The loop ends at the first Activity,
        // or at a context that is not a ContextWrapper, which yields null. For example, a theme
        // wrapper around an activity returns that activity after one step.
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Dismisses the topmost dialog fragment that shows in the activity. Returns false when none
     * shows, so the caller can go back instead.
     */
    public static boolean closeTopDialog(@Nullable Activity activity, boolean allowStateLoss) {
        // An activity without the support fragment manager reports that nothing was closed.
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Walks the manager's fragment list from its end and treats the last showing dialog
        // fragment as topmost. For example, with [list, dialogA, dialogB] and both dialogs
        // showing, only dialogB is dismissed.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof DialogFragment) {
                Dialog d = ((DialogFragment) f).getDialog();
                // A dialog fragment whose dialog is not created or not showing is skipped, so a
                // dialog fragment further down the list may be closed instead.
                if (d != null && d.isShowing()) {
                    // dismissAllowingStateLoss is for calls made after the activity's state was
                    // saved, where dismiss would throw.
                    if (allowStateLoss) {
                        ((DialogFragment) f).dismissAllowingStateLoss();
                    } else {
                        ((DialogFragment) f).dismiss();
                    }
                    // Only one dialog is closed per call.
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // runnables

    public static void post(@Nullable Runnable r) {
        if (r != null) {
            // The runnable is queued on BaseApplication.mainHandler, so it runs later rather than
            // inline, even when the caller is on that handler's thread.
            BaseApplication.mainHandler.post(r);
        }
    }

    public static void runSafely(@Nullable Runnable r) {
        if (r != null) {
            // Runs inline on the calling thread. A null runnable is skipped.
            r.run();
        }
    }

    public static void safeRun(@Nullable Runnable r) {
        // Same as runSafely, as is runNow below.
        runSafely(r);
    }

    public static void runNow(@Nullable Runnable r) {
        runSafely(r);
    }

    public static void assertMainThread() {
        // Passes Debug.checkAssert whether the caller is on the main thread; what happens on false
        // is up to Debug.
        Debug.checkAssert(ThreadUtils.isMainThread());
    }

    // ---------------------------------------------------------------------------------------
    // drawables (a null context means the application)

    @Nullable
    public static Drawable getDrawable(@Nullable Context context, int resId) {
        // A null context means the application context, so theme attributes resolve against the
        // application theme rather than an activity's.
        Context c = context != null ? context : BaseApplication.get();
        try {
            // AppCompatResources also inflates vector drawables on older platform versions.
            return AppCompatResources.getDrawable(c, resId);
        } catch (Resources.NotFoundException e) {
            // A missing resource id is reported and turned into null, so every caller, including
            // the aliases below, must handle a null drawable.
            Debug.assertCause(e);
            return null;
        }
    }

    @Nullable
    public static Drawable loadDrawable(@Nullable Context context, int resId) {
        return getDrawable(context, resId);
    }

    @Nullable
    public static Drawable getCheckDrawable(@Nullable Context context, int resId) {
        return getDrawable(context, resId);
    }

    @Nullable
    public static Drawable getPopoverBackground(@Nullable Context context, int resId) {
        return getDrawable(context, resId);
    }

    @Nullable
    public static Drawable getTintedDrawable(@Nullable Context context, int resId) {
        // Same lookup as getDrawable; no tint is applied here, whatever the name says.
        return getDrawable(context, resId);
    }

    // ---------------------------------------------------------------------------------------
    // screen

    /**
     * A tablet has a large screen layout; with xlargeOnly an extra-large one.
     */
    public static boolean isTablet(@Nullable Context context, boolean xlargeOnly) {
        Context c = context != null ? context : BaseApplication.get();
        // Keeps only the size bits of screenLayout. Sizes are ordered small < normal < large <
        // xlarge, so the >= test also accepts larger classes. For example, an xlarge screen passes
        // with xlargeOnly false, and a large screen fails with xlargeOnly true.
        int size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= (xlargeOnly ? Configuration.SCREENLAYOUT_SIZE_XLARGE : Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static boolean isLargeScreen(@Nullable Context context, boolean xlargeOnly) {
        return isTablet(context, xlargeOnly);
    }

    public static boolean isTabletMode(@Nullable Context context, boolean xlargeOnly) {
        return isTablet(context, xlargeOnly);
    }

    public static boolean hasLargeScreen(@Nullable Context context, boolean xlargeOnly) {
        return isTablet(context, xlargeOnly);
    }

    /**
     * Phones keep portrait; a tablet may turn.
     */
    public static boolean canSetOrientation(@Nullable Context context, boolean xlargeOnly) {
        // Orientation may be set exactly when the screen counts as a tablet under the same
        // xlargeOnly rule.
        return isTablet(context, xlargeOnly);
    }

    /**
     * Whether the activity's window already draws a transparent (or translucent) status bar.
     * Without a window the default answers.
     */
    public static boolean hasTransparentStatusBar(@Nullable Activity activity, boolean defaultValue) {
        Window window = activity != null ? activity.getWindow() : null;
        // A null activity or a missing window both fall back to defaultValue.
        if (window == null) {
            return defaultValue;
        }
        // The translucent-status flag alone is enough. Without it, only a status bar color of
        // exactly Color.TRANSPARENT (0) counts, so a half-transparent color returns false.
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            return true;
        }
        return window.getStatusBarColor() == Color.TRANSPARENT;
    }

    public static boolean hasCustomStatusBar(@Nullable Activity activity, boolean defaultValue) {
        return hasTransparentStatusBar(activity, defaultValue);
    }

    /**
     * Reads the system's config_showNavigationBar; when the system doesn't say, the default
     * answers.
     */
    public static boolean hasNavigationBar(@Nullable Context context, boolean defaultValue) {
        Context c = context != null ? context : BaseApplication.get();
        Resources res = c.getResources();
        // getIdentifier returns 0 when the platform has no such resource, which is taken to mean
        // that the system doesn't say.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id == 0) {
            return defaultValue;
        }
        try {
            return res.getBoolean(id);
        } catch (Resources.NotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Launches from the application context go to the display of the given (current) activity.
     * Given options are kept.
     */
    @Nullable
    public static Bundle getActivityOptions(@Nullable Activity activity, @Nullable Bundle options) {
        // Given options are returned unchanged. setLaunchDisplayId needs Android O (API 26), and
        // without an activity there is no display to read.
        if (options != null || activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return options;
        }
        Window window = activity.getWindow();
        Display display = window != null ? window.getWindowManager().getDefaultDisplay() : null;
        // On the default display no bundle is needed, so null lets the launch behave normally;
        // only a secondary display gets an options bundle.
        if (display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY) {
            return null;
        }
        return ActivityOptions.makeBasic().setLaunchDisplayId(display.getDisplayId()).toBundle();
    }

    // ---------------------------------------------------------------------------------------
    // equality

    public static boolean areEqual(@Nullable Object a, @Nullable Object b) {
        // Null-safe: two nulls are equal, a null and a value are not, and otherwise a.equals(b)
        // decides. The next three methods behave the same way.
        return Objects.equals(a, b);
    }

    public static boolean isEqual(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSameContent(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    /**
     * Accepts any objects, not only URIs.
     */
    public static boolean uriEquals(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    /** True when the server and client values are the same, so nothing changes on the client. */
    public static boolean resolveConflict(@Nullable String server, @Nullable String client) {
        // Two nulls also count as the same. For example, server "a" with client null returns
        // false.
        return Objects.equals(server, client);
    }

    public static boolean listEquals(@Nullable List<?> a, @Nullable List<?> b) {
        // Uses List.equals, which requires the same size and equal elements in the same order.
        return Objects.equals(a, b);
    }

    // ---------------------------------------------------------------------------------------
    // application, device and packages

    public static String getApplicationId() {
        return BaseApplication.get().getPackageName();
    }

    /** The application id names the app to the servers. */
    public static String getApiServer() {
        // The value returned is the package name itself.
        return getApplicationId();
    }

    @Nullable
    public static PackageInfo getOwnPackageInfo() {
        try {
            // Flags of 0 load no extra arrays. A failed lookup of the app's own package is
            // reported and yields null.
            return BaseApplication.get().getPackageManager().getPackageInfo(getApplicationId(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Debug.assertCause(e);
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = getOwnPackageInfo();
        // -1 stands for an unknown version when the package info couldn't be read.
        return info != null ? info.versionCode : -1;
    }

    public static int getAppVersion() {
        return getAppVersionCode();
    }

    public static int getClientVersion() {
        return getAppVersionCode();
    }

    public static int getLastAppVersion() {
        // Returns the currently installed code, not a previously stored one.
        return getAppVersionCode();
    }

    @Nullable
    public static String getAppVersionName() {
        PackageInfo info = getOwnPackageInfo();
        return info != null ? info.versionName : null;
    }

    public static boolean isSystemApp() {
        ApplicationInfo info = BaseApplication.get().getApplicationInfo();
        // Either flag marks a system app: FLAG_SYSTEM for an app in the system image, and
        // FLAG_UPDATED_SYSTEM_APP for such an app after an update.
        return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /** A preloaded app comes with the system image. */
    public static boolean isPreloaded() {
        return isSystemApp();
    }

    public static Locale getLocale() {
        Configuration config = BaseApplication.get().getResources().getConfiguration();
        // From Android N the first entry of the locale list is the primary locale; earlier
        // versions have only the single config.locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    public static String getLanguage() {
        return getLocale().getLanguage();
    }

    public static String getDeviceName() {
        // The manufacturer and model are joined by one space, even when the model already starts
        // with the manufacturer's name.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    @Nullable
    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) BaseApplication.get().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Nullable
    public static String getOperatorName() {
        TelephonyManager tm = getTelephonyManager();
        // A missing telephony service gives null rather than an empty name.
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    @Nullable
    public static String getNetworkOperator() {
        TelephonyManager tm = getTelephonyManager();
        return tm != null ? tm.getNetworkOperator() : null;
    }

    /** Without the phone state permission no device id can be read, so the default one is used. */
    public static boolean shouldUseDefaultDeviceId() {
        // Outside an incoming IPC call this checks the app's own grant. Returns true when the
        // permission is not granted.
        return BaseApplication.get().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /** Dialogs may show while an activity of the app is resumed. */
    public static boolean isDialogAllowed() {
        BaseApplication app = BaseApplication.get();
        // A null application object also disallows dialogs.
        return app != null && app.isResumed();
    }

    /** Permission answers are cached; after a permission result they are read again. */
    public static void refresh() {
        BaseApplication app = BaseApplication.get();
        if (app != null) {
            // Clears the cached media storage check and the camera answer, so the next check asks
            // the system again.
            app.setMediaStorageChecked(false);
        }
        BaseApplication.cameraPermissionCached = null;
    }

    /** The installed version code of the package, or defaultValue when it isn't installed. */
    public static int getPackageVersion(@Nullable String packageName, int defaultValue) {
        // A null package name is answered without asking the package manager.
        if (packageName == null) {
            return defaultValue;
        }
        try {
            return BaseApplication.get().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /** Installed, at minVersion or later (-1: any version). */
    public static boolean isPackageAllowed(@Nullable String packageName, int minVersion) {
        // Integer.MIN_VALUE marks a package that is not installed, so it cannot pass even with a
        // very low minVersion. For example, an installed version 120 passes minVersion 100, and
        // with minVersion -1 any installed version at or above -1 passes.
        int version = getPackageVersion(packageName, Integer.MIN_VALUE);
        return version != Integer.MIN_VALUE && version >= minVersion;
    }

    public static boolean isPackageAllowed(@Nullable String packageName) {
        // Every one-argument form below uses minVersion -1, which reduces the check to whether the
        // package is installed.
        return isPackageAllowed(packageName, -1);
    }

    public static boolean isAllowedPackage(@Nullable String packageName) {
        return isPackageAllowed(packageName, -1);
    }

    public static boolean hasPackage(@Nullable String packageName, int minVersion) {
        return isPackageAllowed(packageName, minVersion);
    }

    public static boolean isPackageInstalled(@Nullable String packageName) {
        return isPackageAllowed(packageName, -1);
    }

    public static boolean isAppInstalled(@Nullable String packageName) {
        return isPackageAllowed(packageName, -1);
    }

    // ---------------------------------------------------------------------------------------
    // crash report key/values

    @Nullable
    public static FirebaseCrashlytics getCrashlytics() {
        try {
            return FirebaseCrashlytics.getInstance();
        } catch (Throwable t) {
            // Firebase is not initialised (no google services in this process)
            return null;
        }
    }

    public static void putKeyValue(String key, @Nullable String value) {
        // Locking on the map itself, the same lock reportKeyValues holds while iterating, keeps a
        // put from changing the map in the middle of a report. Putting an existing key replaces
        // its value but keeps its first position in the LinkedHashMap.
        synchronized (keyValues) {
            keyValues.put(key, value);
        }
    }

    public static void putValue(String key, @Nullable String value) {
        putKeyValue(key, value);
        // Every putValue resends all stored key/values, not only the new one.
        reportKeyValues();
    }

    public static void putDebugValue(String key, @Nullable String value) {
        putValue(key, value);
    }

    public static void logValue(String key, @Nullable String value) {
        putValue(key, value);
    }

    /** Hands every key/value put so far to the crash reporter. */
    public static void reportKeyValues() {
        FirebaseCrashlytics fc = getCrashlytics();
        // Without a crash reporter the values stay in keyValues and are sent on a later report.
        if (fc == null) {
            return;
        }
        synchronized (keyValues) {
            for (Map.Entry<String, String> e : keyValues.entrySet()) {
                // String.valueOf sends a null value as the text "null".
                fc.setCustomKey(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    public static void reportThrowable(@Nullable Throwable t) {
        // A null throwable is ignored, and nothing is sent.
        if (t == null) {
            return;
        }
        FirebaseCrashlytics fc = getCrashlytics();
        if (fc != null) {
            // Key/values are resent before recordException, so the report carries their latest
            // values.
            reportKeyValues();
            fc.recordException(t);
        }
    }
}
