/*
 * A lazily created singleton logger whose output is gated by the enabled flag. error and both warn
 * methods write to the Android log under FirebasePerformance, debug and verbose only format, and
 * trace does nothing. Building it also makes sure AppHelpers.instance exists.
 */
package app.core2;

import android.util.Log;

import java.util.Locale;

public final class PerformanceLogger {

    public final AppHelpers appHelpers;
    /**
     * Off by default, so nothing is logged until a caller sets it.
     */
    public boolean enabled = false;
    /**
     * Volatile, so the double-checked locking in getInstance never exposes a half-built object.
     */
    public static volatile PerformanceLogger instance;

    public PerformanceLogger() {
        AppHelpers helpers;
        // Locks the AppHelpers class so concurrent constructions share one instance.
        synchronized (AppHelpers.class) {
            if (AppHelpers.instance == null) {
                AppHelpers.instance = new AppHelpers();
            }
            helpers = AppHelpers.instance;
        }
        appHelpers = helpers;
    }

    public static PerformanceLogger getInstance() {
        if (instance == null) {
            synchronized (PerformanceLogger.class) {
                if (instance == null) {
                    instance = new PerformanceLogger();
                }
            }
        }
        return instance;
    }

    public final void trace() {
        // Nothing is written at this level.
    }

    public final void debug(String format, Object... args) {
        // A bad format string still throws here when enabled, even though the result is discarded.
        if (this.enabled) {
            // Formats the message without writing it.
            String.format(Locale.ENGLISH, format, args);
        }
    }

    public final void error(String format, Object... args) {
        if (this.enabled) {
            // Locale.ENGLISH fixes number formatting, so 1.5 never prints as 1,5 under other
            // device locales.
            String message = String.format(Locale.ENGLISH, format, args);
            Log.e("FirebasePerformance", message);
        }
    }

    public final void verbose(String format, Object... args) {
        if (this.enabled) {
            // Formats the message without writing it.
            String.format(Locale.ENGLISH, format, args);
        }
    }

    /**
     * The message is logged as given, without formatting.
     */
    public final void warn(String message) {
        if (this.enabled) {
            Log.w("FirebasePerformance", message);
        }
    }

    public final void warnFormat(String format, Object... args) {
        if (this.enabled) {
            String message = String.format(Locale.ENGLISH, format, args);
            Log.w("FirebasePerformance", message);
        }
    }
}
