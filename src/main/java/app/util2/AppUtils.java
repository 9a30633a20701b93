/*
 * Wraps Android framework calls made against the application context from BaseApplication.get(),
 * so callers often need no Context. Many methods turn a failure (a missing package or resource, a
 * refused start, an absent permission) into null, false, 0 or "" instead of throwing, often after
 * reporting it through Debug.assertCause. Many public names are aliases that only forward to one
 * implementation, so changing the implementation changes every alias. Two persistent values, a
 * fallback device id and the per-alarm minute offsets, live in the private "app_utils"
 * preferences.
 */
package app.util2;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;

/**
 * Application-wide helpers: executors, installed packages and the app's own components,
 * services and notifications, bitmaps and tints, alarm times and device ids.
 */
public final class AppUtils {

    /** The shared background pool (the same one DialogUtils hands out). */
    public static final ExecutorService executor = DialogUtils.executor;
    /**
     * These four names and executor refer to one pool, so shutting down any of them shuts down all
     * of them.
     */
    public static final ExecutorService EXECUTOR = executor;
    public static final ExecutorService executorService = executor;
    public static final ExecutorService defaultExecutor = executor;
    public static final ExecutorService BACKGROUND_EXECUTOR = executor;
    /** Licence tasks run one after the other, in the order they were started. */
    public static final ExecutorService taskExecutor = DialogUtils.serialExecutor;

    /** Cleared once the navigation bar state can't be read on this device. */
    public static boolean canQueryNavigationBarState = true;

    // ---------------------------------------------------------------------------------------
    // installed packages

    @Nullable
    public static PackageInfo getPackageInfo(@Nullable String packageName) {
        // Null or empty names return null without asking the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Flags of 0 ask for the basic package info only.
            return BaseApplication.get().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The first of the packages that is installed, or null. */
    @Nullable
    public static String findInstalledPackage(@Nullable String... packageNames) {
        // A null array returns null; null or empty entries count as not installed.
        if (packageNames == null) {
            return null;
        }
        // The order is the priority: the earliest installed name in the list is returned.
        for (String name : packageNames) {
            if (getPackageInfo(name) != null) {
                return name;
            }
        }
        return null;
    }

    /**
     * Alias of findInstalledPackage, as are findPackage and getInstalledPackage below.
     */
    @Nullable
    public static String findInstalledApp(@Nullable String... packageNames) {
        return findInstalledPackage(packageNames);
    }

    @Nullable
    public static String findPackage(@Nullable String... packageNames) {
        return findInstalledPackage(packageNames);
    }

    @Nullable
    public static String getInstalledPackage(@Nullable String... packageNames) {
        return findInstalledPackage(packageNames);
    }

    /**
     * Returns 0 when the package info can't be read; getLastUpdateTime does the same.
     */
    public static long getFirstInstallTime() {
        PackageInfo info = getPackageInfo(BaseApplication.get().getPackageName());
        return info != null ? info.firstInstallTime : 0;
    }

    public static long getLastUpdateTime() {
        PackageInfo info = getPackageInfo(BaseApplication.get().getPackageName());
        return info != null ? info.lastUpdateTime : 0;
    }

    /** The package that installed this app (a store), or null when it was side-loaded. */
    @Nullable
    public static String getInstallerPackageName() {
        BaseApplication app = BaseApplication.get();
        try {
            // Any throwable from the package manager is treated as an unknown installer.
            return app.getPackageManager().getInstallerPackageName(app.getPackageName());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Alias of getInstallerPackageName, as is getInstallerName.
     */
    @Nullable
    public static String getCurrentInstaller() {
        return getInstallerPackageName();
    }

    @Nullable
    public static String getInstallerName() {
        return getInstallerPackageName();
    }

    /** Starts the launcher activity of the package; false when it has none. */
    public static boolean launchPackage(String packageName) {
        Intent intent = BaseApplication.get().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // Needed because the intent is started from the application context rather than an
        // activity, which Android rejects without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.get().startActivity(intent);
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // components of this app

    /** The launcher activity of the package. */
    @Nullable
    public static ComponentName getLauncherComponent(String packageName) {
        // Null when the package has no launcher activity or is not installed.
        Intent intent = BaseApplication.get().getPackageManager().getLaunchIntentForPackage(packageName);
        return intent != null ? intent.getComponent() : null;
    }

    /** The app's launcher activity: the file browser that handles BROWSE, progress and the rest. */
    @Nullable
    public static ComponentName getLauncherComponent() {
        return getLauncherComponent(BaseApplication.get().getPackageName());
    }

    /**
     * The package name is passed through, so this is getLauncherComponent under another name.
     */
    @Nullable
    public static ComponentName getFileBrowserComponent(String packageName) {
        return getLauncherComponent(packageName);
    }

    @Nullable
    public static ComponentName getFileBrowserComponent() {
        return getLauncherComponent();
    }

    /**
     * Like the aliases below it, this returns this app's own launcher activity.
     */
    @Nullable
    public static ComponentName getMainActivityComponent() {
        return getLauncherComponent();
    }

    @Nullable
    public static ComponentName getMainComponent() {
        return getLauncherComponent();
    }

    @Nullable
    public static ComponentName getActivityComponent() {
        return getLauncherComponent();
    }

    @Nullable
    public static ComponentName getPrivoViaActivityComponent() {
        return getLauncherComponent();
    }

    @Nullable
    public static ComponentName getViewerComponent() {
        return getLauncherComponent();
    }

    // ---------------------------------------------------------------------------------------
    // intents

    public static Intent createViewIntent(Uri uri) {
        // The new-task flag lets the intent start from a non-activity context such as the
        // application.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Alias of createViewIntent, as is intentForUri.
     */
    public static Intent createIntent(Uri uri) {
        return createViewIntent(uri);
    }

    public static Intent intentForUri(Uri uri) {
        return createViewIntent(uri);
    }

    public static void openUrl(String url) {
        try {
            // Failures, such as having no app that handles the URL, are reported to
            // Debug.assertCause and not thrown.
            BaseApplication.get().startActivity(createViewIntent(Uri.parse(url)));
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    @Nullable
    public static Object getExtra(@Nullable Intent intent, String key) {
        // A null intent, or one without extras, gives null.
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? extras.get(key) : null;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public static <T extends Serializable> T readSerializable(@Nullable Bundle bundle, String key) {
        // The cast is unchecked, so a stored value of another type throws ClassCastException where
        // the caller assigns it, not here.
        return bundle != null ? (T) bundle.getSerializable(key) : null;
    }

    @Nullable
    public static <T extends Serializable> T getSerializableArg(@Nullable Bundle bundle, String key) {
        return readSerializable(bundle, key);
    }

    public static boolean isKeyCode(@Nullable KeyEvent event, int... keyCodes) {
        if (event == null) {
            return false;
        }
        // An empty keyCodes list matches nothing and gives false.
        for (int code : keyCodes) {
            if (event.getKeyCode() == code) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // services and notifications

    /**
     * Starts the service; where background starts aren't allowed it is started as a foreground
     * service. False when it could not be started.
     */
    public static boolean startService(Intent intent) {
        BaseApplication app = BaseApplication.get();
        try {
            // startService returns the component name, or null when no such service exists, which
            // gives false.
            return app.startService(intent) != null;
        } catch (IllegalStateException e) {
            // Android 8 and later throw IllegalStateException for a background start; the service
            // is then started in the foreground, which obliges it to call startForeground soon.
            try {
                ContextCompat.startForegroundService(app, intent);
                return true;
            } catch (Throwable t) {
                Debug.assertCause(t);
            }
        } catch (Throwable t) {
            // Other failures, such as a SecurityException, are reported and give false.
            Debug.assertCause(t);
        }
        return false;
    }

    /**
     * Alias of startService.
     */
    public static boolean tryStartService(Intent intent) {
        return startService(intent);
    }

    public static void startForeground(Service service, int id, Notification notification) {
        try {
            // Failures are reported through Debug.assertCause and not rethrown.
            service.startForeground(id, notification);
        } catch (Throwable t) {
            Debug.assertCause(t);
        }
    }

    /**
     * Alias of startForeground.
     */
    public static void startForegroundCompat(Service service, int id, Notification notification) {
        startForeground(service, id, notification);
    }

    public static void postNotification(Context context, int id, Notification notification) {
        try {
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (SecurityException e) {
            // no permission to post notifications
            Debug.assertCause(e);
        }
    }

    /** Runs the work (an intent for a WorkService) under the given job id. */
    public static void enqueueWork(Class<?> serviceClass, int jobId, Intent work) {
        // run is called directly, so the work begins on the calling thread.
        new IntentWorkTask(serviceClass, jobId, work).run();
    }

    // ---------------------------------------------------------------------------------------
    // bitmaps and tints

    @Nullable
    public static Bitmap getBitmap(int resId) {
        Resources res = BaseApplication.get().getResources();
        // decodeResource gives null for drawables that aren't bitmaps, such as vectors.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        if (bitmap != null) {
            return bitmap;
        }
        // vector or other non-bitmap drawables are drawn at their own size
        Drawable d = AppCompatResources.getDrawable(BaseApplication.get(), resId);
        // A drawable without an intrinsic size reports -1, which drawableToBitmap turns into a 1×1
        // bitmap.
        return d != null ? drawableToBitmap(d, d.getIntrinsicWidth(), d.getIntrinsicHeight()) : null;
    }

    @Nullable
    public static Bitmap loadBitmap(int resId) {
        return getBitmap(resId);
    }

    /** The drawable drawn at the given size. */
    @Nullable
    public static Bitmap loadBitmap(int resId, int width, int height) {
        Drawable d = AppCompatResources.getDrawable(BaseApplication.get(), resId);
        // Unlike getBitmap, this always goes through the drawable, scaling a bitmap resource to
        // the given size.
        return d != null ? drawableToBitmap(d, width, height) : null;
    }

    @Nullable
    public static Bitmap loadScaledBitmap(int resId, int width, int height) {
        return loadBitmap(resId, width, height);
    }

    public static Bitmap drawableToBitmap(Drawable d, int width, int height) {
        // A zero or negative side makes both sides 1; for example, 0 × 50 becomes 1 × 1.
        if (width <= 0 || height <= 0) {
            width = height = 1;
        }
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            // Bitmap drawables are rescaled with filtering instead of redrawn; the size is exact
            // either way.
            return Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), width, height, true);
        }
        // Other drawables are drawn into a new ARGB_8888 bitmap after their bounds are set to its
        // size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, width, height);
        d.draw(canvas);
        return bitmap;
    }

    /** The drawable tinted with the color. */
    @Nullable
    public static Drawable getTintedDrawable(int resId, int color) {
        Drawable d = AppCompatResources.getDrawable(BaseApplication.get(), resId);
        if (d == null) {
            return null;
        }
        // mutate keeps the tint off other users of the same cached drawable state, and wrap lets
        // DrawableCompat tint it on older platforms.
        d = DrawableCompat.wrap(d.mutate());
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static void tintImage(@Nullable ImageView view, int color, PorterDuff.Mode mode) {
        if (view != null) {
            view.setColorFilter(color, mode);
        }
    }

    public static void tintImage(@Nullable ImageView view, int color) {
        // SRC_IN keeps the image's alpha and replaces its colors with the given one.
        tintImage(view, color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Same as the two-argument tintImage.
     */
    public static void setImageTint(@Nullable ImageView view, int color) {
        tintImage(view, color, PorterDuff.Mode.SRC_IN);
    }

    /** Image views get the filter on their image, other views on their background. */
    public static void applyColorFilter(@Nullable View view, int color, PorterDuff.Mode mode) {
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, mode);
        } else if (view != null && view.getBackground() != null) {
            // The background is mutated first so the filter doesn't reach other views that share
            // its drawable state.
            view.getBackground().mutate().setColorFilter(color, mode);
        }
    }

    // ---------------------------------------------------------------------------------------
    // screen and views

    public static void setStatusBarColor(int color, @Nullable Activity activity) {
        Window window = activity != null ? activity.getWindow() : null;
        if (window != null) {
            window.setStatusBarColor(color);
        }
    }

    public static boolean isLargeScreen(@Nullable Context context) {
        // A null context is passed on to DialogUtils.isTablet unchanged, unlike in
        // isTabletLandscape below.
        return DialogUtils.isTablet(context, false);
    }

    public static boolean isTabletLandscape(@Nullable Context context) {
        // A null context falls back to the application, whose configuration gives the orientation.
        Context c = context != null ? context : BaseApplication.get();
        return DialogUtils.isTablet(c, false)
                && c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Snackbar makeSnackbar(View view, CharSequence text) {
        return Snackbar.make(view, text, Snackbar.LENGTH_LONG);
    }

    public static Snackbar showSnackbar(View view, CharSequence text) {
        Snackbar snackbar = makeSnackbar(view, text);
        snackbar.show();
        return snackbar;
    }

    public static void closeActivity(@Nullable Activity activity) {
        // Skips activities that are already finishing, so finish isn't called twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    // ---------------------------------------------------------------------------------------
    // values

    /** A string resource of the app looked up by its name ("" when there is none). */
    public static String getString(String name) {
        BaseApplication app = BaseApplication.get();
        // getIdentifier returns 0 for an unknown name.
        int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
        return id != 0 ? app.getString(id) : "";
    }

    /**
     * Alias of getString.
     */
    public static String getBuildString(String name) {
        return getString(name);
    }

    public static long toLong(@Nullable Number n) {
        return n != null ? n.longValue() : 0;
    }

    public static boolean isValidAccountName(@Nullable String name) {
        // Names made only of whitespace are invalid.
        return name != null && !TextUtils.isEmpty(name.trim());
    }

    public static boolean isAnyOf(@Nullable Throwable t, Class<?>... classes) {
        if (t == null) {
            return false;
        }
        for (Class<?> c : classes) {
            // isInstance also matches subclasses of each listed class; an empty list gives false.
            if (c.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /** An error of the network (or caused by one). */
    public static boolean isNetworkError(@Nullable Throwable t) {
        // Walks the cause chain, so an IOException wrapped in another exception counts.
        for (Throwable e = t; e != null; e = e.getCause()) {
            if (e instanceof IOException) {
                return true;
            }
            // Stops on a throwable that is its own cause.
            if (e.getCause() == e) {
                break;
            }
        }
        return false;
    }

    /** A cancelled or interrupted operation is no error to report. */
    public static boolean isIgnorableError(@Nullable Throwable t) {
        // Only the throwable itself is checked, not its causes, unlike in isNetworkError.
        return t instanceof CancellationException || t instanceof InterruptedException
                || t instanceof InterruptedIOException;
    }

    // ---------------------------------------------------------------------------------------
    // device id

    @Nullable
    public static String getAndroidId() {
        try {
            // Any failure reading the setting gives null.
            return Settings.Secure.getString(BaseApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The id in lower case; without one, the default id of the device: its Android id, or an id
     * made once for this installation.
     */
    public static String normalizeDeviceId(@Nullable String id) {
        if (TextUtils.isEmpty(id)) {
            // The Android id is tried first; the stored random id is used only when that is empty
            // too.
            id = getAndroidId();
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = BaseApplication.get().getSharedPreferences("app_utils", Context.MODE_PRIVATE);
            id = prefs.getString("default_device_id", null);
            // The id is created once and kept, so later calls return the same id while the
            // preferences last.
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("default_device_id", id).apply();
            }
        }
        return id.trim().toLowerCase(Locale.ENGLISH);
    }

    // ---------------------------------------------------------------------------------------
    // alarm times

    /**
     * The next time of day between fromHour and toHour for the named alarm. The minute within the
     * range is chosen once per name and kept, so the alarm comes at the same time every day.
     */
    public static long nextAlarmTime(String name, int fromHour, int toHour) {
        SharedPreferences prefs = BaseApplication.get().getSharedPreferences("app_utils", Context.MODE_PRIVATE);
        // Counts the minutes in the window: 9 to 12 gives 180. When toHour is not after fromHour
        // the range is 1, so the alarm falls at fromHour sharp.
        int range = Math.max(1, (toHour - fromHour) * 60);
        int offset = prefs.getInt("alarm_offset_" + name, -1);
        // A stored offset outside the current range is drawn again and saved; this covers both
        // changed hours and a missing value (-1).
        if (offset < 0 || offset >= range) {
            offset = new Random().nextInt(range);
            prefs.edit().putInt("alarm_offset_" + name, offset).apply();
        }
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        cal.set(Calendar.HOUR_OF_DAY, fromHour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // With fromHour 9 and offset 75, the time is 10:15 today.
        cal.add(Calendar.MINUTE, offset);
        if (cal.getTimeInMillis() <= now) {
            // A time that has already passed, or equals now, moves to the same minute tomorrow.
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * Alias of nextAlarmTime, as is computeTriggerTime.
     */
    public static long nextTimeInRange(String name, int fromHour, int toHour) {
        return nextAlarmTime(name, fromHour, toHour);
    }

    public static long computeTriggerTime(String name, int fromHour, int toHour) {
        return nextAlarmTime(name, fromHour, toHour);
    }
}
