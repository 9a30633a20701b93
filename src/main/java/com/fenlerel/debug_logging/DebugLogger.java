package com.fenlerel.debug_logging;

import android.util.Log;

import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import app.connect.login.FeatureFlags;
import app.log.DebugLog;

/**
 * Debug log of the app: with logs enabled every line goes to logcat and, when the
 * "enableLogToFile" flag is set, to debug_log.txt in the app's files dir. File writes happen on
 * one background thread; flush and waitFor let a crash handler get the last lines out.
 */
public final class DebugLogger {

    public static boolean enabled = DebugLog.enabled;

    public static final boolean toFile = enabled && FeatureFlags.isSet("enableLogToFile");

    public static final ExecutorService writerThread = Executors.newSingleThreadExecutor();

    @Nullable
    public static Writer writer;

    @Nullable
    public static Future<?> lastWrite;

    public static void log(String tag, @Nullable String msg) {
        log(tag, msg, null);
    }

    public static void log(String tag, @Nullable String msg, @Nullable Throwable t) {
        if (!enabled) {
            return;
        }
        String text = t != null ? msg + '\n' + Log.getStackTraceString(t) : String.valueOf(msg);
        Log.println(Log.WARN, tag, text);
        if (toFile) {
            write(tag, text);
        }
    }

    /**
     * Logs msg under tag with the throwable, if any; when report is set the throwable is also
     * handed on to the crash reporter, and extra is appended to the line.
     */
    public static void e(String tag, @Nullable String msg, @Nullable Throwable t, boolean report, @Nullable Object extra) {
        log(tag, extra != null ? msg + " " + extra : msg, t);
        if (report && t != null) {
            app.util2.DialogUtils.reportThrowable(t);
        }
    }

    public static void i(String msg) {
        log("DebugLogger", msg);
    }

    public static void d(String msg) {
        log("DebugLogger", msg);
    }

    /** A titled block of lines. */
    public static void logBlock(String tag, String title, String text) {
        log(tag, title + '\n' + text);
    }

    public static synchronized void write(final String tag, final String text) {
        final String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date())
                + " " + tag + ": " + text + '\n';
        lastWrite = writerThread.submit(() -> {
            try {
                if (writer == null) {
                    File dir = BaseApplication.get().getFilesDir();
                    writer = new FileWriter(new File(dir, "debug_log.txt"), true);
                }
                writer.write(line);
            } catch (IOException e) {
                Log.w("DebugLogger", "can't write the log file", e);
            }
        });
    }

    /** Writes out what is buffered; with sync the call returns once that is done. */
    public static void flush(boolean sync) {
        Future<?> f;
        synchronized (DebugLogger.class) {
            f = lastWrite = writerThread.submit(() -> {
                try {
                    if (writer != null) {
                        writer.flush();
                    }
                } catch (IOException e) {
                    Log.w("DebugLogger", "can't flush the log file", e);
                }
            });
        }
        if (sync) {
            try {
                f.get();
            } catch (Exception ignored) {
            }
        }
    }

    /** Waits up to timeMs for the queued writes (and flushes) to finish. */
    public static void waitFor(long timeMs) {
        Future<?> f;
        synchronized (DebugLogger.class) {
            f = lastWrite;
        }
        if (f == null) {
            return;
        }
        try {
            f.get(timeMs, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {
        }
    }
}
