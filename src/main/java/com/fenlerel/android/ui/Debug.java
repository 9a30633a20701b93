/*
 * Central assertion and error reporting helper whose flags are fixed once at class load from
 * test-runner detection, feature flags and the debug log setting. Most public checks, under their
 * many names, call handleAssert. On a failed condition it may send an AssrtError to
 * DialogUtils.reportThrowable inside the reporting window, logs it, and in test mode either ends
 * the process or posts a notification. AssrtError trims Debug's own frames from its stack trace so
 * reports point at the caller. The deprecated reportNonFatal methods and the log methods skip
 * handleAssert and only report or log.
 */
package com.fenlerel.android.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.connect.login.FeatureFlags;
import app.log.DebugLog;
import app.util2.DialogUtils;

import com.fenlerel.android.BaseApplication;

import java.util.Arrays;
import java.util.Collections;

/**
 * A class for debug flags and utilities.
 */
public class Debug {

    static {
        // Static initializers run in source order, so this block assigns isTestRunner before the
        // testMode, crashOnAssert and debugLogging initializers below read it.
        boolean isTest;
        try {
            // Test runner detection rests only on whether the instrumentation runner class can be
            // loaded.
            Class.forName("androidx.test.runner.AndroidJUnitRunner");
            isTest = true;
        } catch (ClassNotFoundException ignore) {
            isTest = false;
        }
        isTestRunner = isTest;
    }

    /** acceptance / smoke / junit tests running via testRunner (instrumented) */
    public static final boolean isTestRunner;

    /** if true, test mode features are enabled */
    public static final boolean testMode =
            isTestRunner ||
            FeatureFlags.debugMode;

    /** crash on all asserts */
    public static final boolean crashOnAssert =
            (isTestRunner || FeatureFlags.isEnabled("test-mode-crashes"))
            && !ActivityManager.isUserAMonkey();


    /** if true, failed asserts and non-fatal reports are logged */
    public static final boolean debugLogging = testMode || DebugLog.enabled;



    /**
     * Error used for failed asserts and non-fatal reports.
     */
    public static class AssrtError extends Error {

        /**
         * Property text that toString appends on its own line; it is null when createError was
         * asked not to collect it.
         */
        private final String props;
        private final boolean nonFatal;
        /**
         * Trimmed stack trace, built on the first getStackTrace call and returned unchanged
         * afterwards.
         */
        private StackTraceElement[] trace;

        public AssrtError(String s, String props, boolean nonFatal, Throwable cause) {
            super(s, cause);
            this.props = props;
            this.nonFatal = nonFatal;
        }

        @Override
        public final @NonNull StackTraceElement[] getStackTrace() {
            if (trace != null) {
                return trace;
            }
            // Leading frames whose class name starts with Debug's name are dropped, which also
            // covers nested classes such as Debug$AssrtError. For frames createError,
            // handleAssert, checkAssert, Foo.bar the offset becomes 3 and the trace starts at
            // Foo.bar.
            StackTraceElement[] s = super.getStackTrace();
            int ofs = 0;
            while (ofs < s.length && s[ofs].getClassName().startsWith(Debug.class.getName())) {
                ofs++;
            }
            trace = Arrays.copyOfRange(s, ofs, s.length);

            // For the message "x", whose hash is 120, the top file name becomes Foo.java__120__; a
            // null message gives __null__.
            String msg = getMessage();
            // Put the message hash into the file name of the top frame, so errors with
            // different messages are told apart.
            trace[0] = new StackTraceElement(trace[0].getClassName(),
                    trace[0].getMethodName(),
                    trace[0].getFileName() + "__" + (msg != null ? msg.hashCode() : null) + "__",
                    trace[0].getLineNumber());
            return trace;
        }

        @Override
        public final @NonNull String toString() {
            // Non-fatal errors are labelled Non-Fatal MD. Other errors get Assert Error MD, with a
            // prefix when test mode is off and, under the test runner, followed by the trimmed top
            // frame.
            StringBuilder sb = new StringBuilder();
            if (nonFatal) {
                if (isTestRunner) {
                    sb.append("Non-Fatal MD");
                } else {
                    sb.append("Non-Fatal MD");
                }
            } else {
                if (!testMode) {
                    sb.append("[ Test Mode OFF ] ");
                }
                if (isTestRunner) {
                    sb.append("Assert Error MD");
                    sb.append(" ").append(getStackTrace()[0]);
                } else {
                    sb.append("Assert Error MD");
                }
            }
            String msg = getMessage();
            // A null or empty message adds nothing after the label.
            if (!TextUtils.isEmpty(msg)) {
                sb.append(": ").append(msg);
            }
            if (props != null) {
                sb.append("\n").append("props: [").append(props).append("]");
            }
            return sb.toString();
        }
    }

    // ------------------------------------------------------------------------------------------
    // region [BASE]

    public static final ThreadLocal<Object> testModeFlag = new ThreadLocal<>();

    /** Sets the test mode flag of the current thread. */
    public static void setTestModeFlag(boolean enable) {
        // The marker lives per thread, so setting it on one thread leaves the others unchanged;
        // passing false stores null.
        testModeFlag.set(enable ? "yes" : null);
    }

    // whether the test mode notification channel was set up
    public static boolean channelCreated;

    /**
     * @param _condition if true the assert holds and nothing is done
     * @param _report report the assert failure
     * @param rootCause cause of the failure, may be null
     * @param message to print in assert, null means nothing
     * @return the condition
     *
     * This method is thread-safe.
     */
    public static boolean handleAssert(boolean _condition, final boolean _report, final @Nullable Throwable rootCause, final @Nullable Object message) {
        if (_condition) {
            // condition holds, nothing to do
            return true;
        }

        // Non-short-circuit | and & evaluate both the build flag and the reporting window on every
        // failure. A report goes out when the build flag or _report is set and the window is still
        // open, and its error carries no props.
        if ((BaseApplication.isBuildFlagEnabled("reportassrt") | _report) & isReportingEnabled()) {
            Error t = createError(message, rootCause, /*getProps*/false, /*nonFatal*/false);
            DialogUtils.reportThrowable(t);
        }

        // Since debugLogging already includes testMode, this branch runs exactly when debugLogging
        // is true, and the error built here carries props.
        if (debugLogging || testMode) {
            // TEST MODE ON
            Throwable t = createError(message, rootCause, /*getProps*/true, /*nonFatal*/false);
            if (debugLogging) {
                Log.e("MS-ASSERT", "", t);
            }
            // With crash-on-assert the error goes to the default uncaught handler, if one is set,
            // and the process then exits with status 99 even when that handler returns.
            if (Debug.testMode && crashOnAssert) {
                Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
                if (h != null) {
                    h.uncaughtException(Thread.currentThread(), t);
                }
                System.exit(99);

            } else if (Debug.testMode) {
                // Locking on the class makes channel setup happen at most once across threads; the
                // flag is set before the API check, so older API levels also skip this block
                // afterwards.
                synchronized (Debug.class) {
                    if (!channelCreated) {
                        channelCreated = true;
                        // Notification channels exist only from API 26, and the notification below
                        // is posted to this channel id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Debug.testMode && !crashOnAssert) {
                            NotificationManager notificationManager;
                            notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
                            NotificationChannel notifyChannel = new NotificationChannel("test_mode_channel", "TEST MODE", NotificationManager.IMPORTANCE_HIGH);
                            notificationManager.createNotificationChannels(Collections.singletonList(notifyChannel));
                        }
                    }
                }
                StackTraceElement e = t.getStackTrace()[0];
                String cn = e.getClassName();
                int pos = cn.lastIndexOf('.');
                if (pos > 0) {
                    cn = cn.substring(pos + 1);
                }
                cn = cn.replace('$', '.');
                String title = "WTF:  " + cn + "  " + e.getLineNumber();
                String body = e.getMethodName() + "()";
                if (message != null) {
                    body += "  " +message;
                }

                NotificationCompat.Builder builder;
                builder = new NotificationCompat.Builder(BaseApplication.get(), "test_mode_channel")
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
                builder.setSmallIcon(android.R.drawable.stat_notify_error);
                builder.setColor(0xFF0000);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    // without channels, priority and defaults are set on the notification itself
                    builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }

                NotificationManager notificationManager;
                notificationManager = (NotificationManager) BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id makes each new assert notification replace the previous one instead
                // of stacking.
                int id = 666999;
                notificationManager.notify(id, builder.build());
            }
            return false;
        }

        // Without logging or test mode, a failure is at most reported and the caller just gets
        // false.
        return false;
    }

    @NonNull
    public static Error createError(@Nullable Object message, @Nullable Throwable caused,
            boolean getProps, boolean nonFatal)
    {
        // String concatenation turns any message into text, and a null message becomes an empty
        // string rather than the text null.
        String msg = message != null ? "" + message : "";
        String props = null;

        // Props are a fixed label when requested; if building them throws, the error is logged and
        // props become <failed>.
        if (getProps) {
            try {
                props = "app = MD";
            } catch (Throwable t) {
                Log.e("MS-ASSERT", "", t);
                props = "<failed>";
            }
        }
        return new AssrtError(msg, props, nonFatal, caused);
    }

    @NonNull
    public static Error assertFailed() {
        handleAssert(false, false, null, null);
        return new AssertionError();
    }
    @NonNull
    public static Error assertFailedWith(Object message) {
        handleAssert(false, false, null, message);
        return new AssertionError();
    }
    @NonNull
    public static Error assertFailedCause(Throwable caused) {
        handleAssert(false, false, caused, null);
        // The returned AssertionError keeps the given cause.
        return new AssertionError(caused);
    }

    @Deprecated
    public static void reportNonFatal() {
        // Builds a non-fatal error without props for the report, and a second one with props only
        // for the MS-DEBUG log. handleAssert is not called, so no crash or notification happens
        // here.
        Error t = createError(null, null, /*getProps*/false, /*nonFatal*/true);
        if (isReportingEnabled()) {
            DialogUtils.reportThrowable(t);
        }
        if (Debug.debugLogging) {
            t = createError(null, null, /*getProps*/true, /*nonFatal*/true);
            Log.e("MS-DEBUG", "", t);
        }
    }
    @Deprecated
    public static void reportNonFatal(Object message) {
        Error t = createError(message, null, /*getProps*/false, /*nonFatal*/true);
        if (isReportingEnabled()) {
            DialogUtils.reportThrowable(t);
        }
        if (Debug.debugLogging) {
            t = createError(message, null, /*getProps*/true, /*nonFatal*/true);
            Log.e("MS-DEBUG", "", t);
        }
    }

    @Deprecated
    public static void reportNonFatal(Throwable rootCause, Object message) {
        // Same two steps as above, carrying both the cause and the message.
        Error t = createError(message, rootCause, /*getProps*/false, /*nonFatal*/true);
        if (isReportingEnabled()) {
            DialogUtils.reportThrowable(t);
        }
        if (Debug.debugLogging) {
            t = createError(message, rootCause, /*getProps*/true, /*nonFatal*/true);
            Log.e("MS-DEBUG", "", t);
        }
    }
    @Deprecated
    public static void reportNonFatal(Throwable rootCause) {
        Error t = createError(null, rootCause, /*getProps*/false, /*nonFatal*/true);
        if (isReportingEnabled()) {
            DialogUtils.reportThrowable(t);
        }
        if (Debug.debugLogging) {
            t = createError(null, rootCause, /*getProps*/true, /*nonFatal*/true);
            Log.e("MS-DEBUG", "", t);
        }
    }

    /**
     * Handles a failed assert if the condition does not hold.
     * @return true if the condition holds, supports inline checking
     */
    public static boolean checkAssert(boolean condition) { return handleAssert(condition, false, null, null); }
    /**
     * The With variants pass a message, and the Report variants force a report even without the
     * reportassrt build flag.
     */
    public static boolean checkAssertWith(boolean condition, Object message) { return handleAssert(condition, false, null, message); }
    public static boolean checkAssertReport(boolean condition) { return handleAssert(condition, true, null, null); }
    public static boolean checkAssertReportWith(boolean condition, Object message) { return handleAssert(condition, true, null, message); }

    /**
     * Fails an assert and reports it.
     */
    public static void reportAssert() { handleAssert(false, true, null, null); }
    public static void reportAssertWith(Object message) { handleAssert(false, true, null, message); }
    /**
     * handleAssert returns false for a false condition, so these cause variants return true
     * whenever they return.
     */
    public static boolean reportAssertCause(Throwable caused) { return !handleAssert(false, true, caused, null); }
    public static boolean reportAssertCauseWith(Throwable caused, Object message) { return !handleAssert(false, true, caused, message); }

    /** follows a {@code assert(!condition)} convention  */
    public static boolean reportAssertNot(boolean condition) { return !handleAssert(!condition, true, null, null); }
    /**
     * Negated convention: reportAssertNotWith(true, m) hands false to handleAssert, gets false
     * back and returns true, so a true condition is both the failure and the result.
     */
    public static boolean reportAssertNotWith(boolean condition, Object message) { return !handleAssert(!condition, true, null, message); }

    // reports are sent only within 45 days after a fixed start time
    public static boolean isReportingEnabled() {
        // 45 days is 45 * 86,400,000 = 3,888,000,000 ms, and the 45L keeps the product in long
        // arithmetic. Any time before the start gives a negative difference, so reporting is also
        // on then.
        return System.currentTimeMillis() - 1665014400000L <= 45L * (24 * 3600 * 1000);
    }

    // endregion
    // ------------------------------------------------------------------------------------------
    // region [NON REPORTING FLAVOR]

    /** force failing an assertion */
    public static void assertNow() { handleAssert(false, false, null, null); }
    public static void assertNowWith(Object message) { handleAssert(false, false, null, message); }
    /**
     * A null cause counts as a passing check and returns false; a non-null cause fails and returns
     * true.
     */
    public static boolean assertCause(Throwable caused) { return !handleAssert(caused == null, false, caused, null); }
    /**
     * Unlike assertCause, this fails on every call, including with a null cause, and so returns
     * true whenever it returns.
     */
    public static boolean assertCauseWith(Throwable caused, Object message) { return !handleAssert(false, false, caused, message); }

    /** follows a {@code assert(!condition)} convention  */
    public static boolean assertNot(boolean condition) { return !handleAssert(!condition, false, null, null); }
    public static boolean assertNotWith(boolean condition, Object message) { return !handleAssert(!condition, false, null, message); }

    // endregion
    // ------------------------------------------------------------------------------------------
    // region [OTHER NAMES] the same checks under the names that the callers use

    /** if true, failed asserts and non-fatal reports are logged */
    public static final boolean ENABLED = debugLogging;
    /**
     * Each alias is copied from debugLogging at class load and never changes afterwards.
     */
    public static final boolean enabled = debugLogging;
    public static final boolean isDebugLogging = debugLogging;
    /** if true, test mode features are enabled */
    public static final boolean isDebug = testMode;
    /** set to mute optional checks and their messages */
    public static boolean silent;
    public static boolean suppressChecks;

    /** Same as {@link #setTestModeFlag(boolean)}. */
    public static void setJUnitAssrtFlag(boolean enable) { setTestModeFlag(enable); }

    /**
     * @param negate if true the assert holds and nothing is done
     * @param report report the failure
     * @return negate
     */
    public static boolean handleAssrt(@Nullable Object message, @Nullable Throwable throwable, boolean negate, boolean report) {
        // Parameter order differs from handleAssert: message and throwable come first, and negate
        // is passed straight through as the condition.
        return handleAssert(negate, report, throwable, message);
    }

    /** @return the condition; a false condition fails the assert */
    public static boolean assrt(boolean condition) { return handleAssert(condition, false, null, null); }
    public static boolean assrt(boolean condition, Object message) { return handleAssert(condition, false, null, message); }
    public static boolean assrtWithMessage(boolean condition, Object message) { return handleAssert(condition, false, null, message); }
    /**
     * The message gets the prefix Expected true, so assrtTrue("ready", false) fails with Expected
     * true ready.
     */
    public static boolean assrtTrue(String message, boolean condition) { return handleAssert(condition, false, null, "Expected true " + message); }
    /**
     * Uses the negated convention with a forced report: a true condition is the failure, is
     * reported and is returned.
     */
    public static boolean assrtTrueNonFatal(boolean condition) { return !handleAssert(!condition, true, null, null); }
    public static boolean check(boolean condition) { return handleAssert(condition, false, null, null); }
    public static boolean check(boolean condition, Object message) { return handleAssert(condition, false, null, message); }
    public static boolean assertTrue(boolean condition) { return handleAssert(condition, false, null, null); }
    /**
     * The only alias in this group that lets the caller choose whether to force a report.
     */
    public static boolean checkWithTrace(boolean condition, boolean report, Throwable trace, Object message) { return handleAssert(condition, report, trace, message); }

    /** follows a {@code assert(!condition)} convention: a true condition fails, and is returned */
    public static boolean wtf(boolean condition) { return !handleAssert(!condition, false, null, null); }
    /**
     * These use the negated convention without a forced report: a true condition fails and the
     * method returns true.
     */
    public static boolean wtfWithInfo(boolean condition, Object info) { return !handleAssert(!condition, false, null, info); }
    public static boolean assertFalse(boolean condition) { return !handleAssert(!condition, false, null, null); }
    public static boolean assertNotWithData(boolean condition, Object data) { return !handleAssert(!condition, false, null, data); }
    public static boolean checkFailure(boolean condition) { return !handleAssert(!condition, false, null, null); }
    public static boolean failIf(boolean condition) { return !handleAssert(!condition, false, null, null); }
    public static boolean warnIf(boolean condition) { return !handleAssert(!condition, false, null, null); }
    /**
     * The reportIf family is the negated convention with a forced report.
     */
    public static boolean reportIf(boolean condition) { return !handleAssert(!condition, true, null, null); }
    public static boolean reportIf(boolean condition, Object message) { return !handleAssert(!condition, true, null, message); }
    public static boolean reportIfTrue(boolean condition) { return !handleAssert(!condition, true, null, null); }
    public static boolean reportAssertIf(boolean condition) { return !handleAssert(!condition, true, null, null); }

    /** A null throwable means nothing to report; returns true only when a throwable was given. */
    public static boolean wtf(Throwable throwable) { return !handleAssert(throwable == null, false, throwable, null); }
    /**
     * A null throwable counts as passing and returns false; otherwise the failure carries it as
     * the cause.
     */
    public static boolean wtf(Throwable throwable, Object message) { return !handleAssert(throwable == null, false, throwable, message); }
    public static void wtf() { handleAssert(false, false, null, null); }
    /**
     * A Throwable argument, including a null literal, resolves to wtf(Throwable) above, since
     * Throwable is more specific than Object.
     */
    public static void wtf(Object message) { handleAssert(false, false, null, message); }

    /** force failing an assertion */
    public static void fail() { handleAssert(false, false, null, null); }
    /**
     * Each of these fails on every call without a forced report.
     */
    public static void assertAlways() { handleAssert(false, false, null, null); }
    public static void assertFail(Object message) { handleAssert(false, false, null, message); }
    public static void assertIt(Object message) { handleAssert(false, false, null, message); }
    public static void unhandled(Object value) { handleAssert(false, false, null, value); }

    /** fails an assertion and returns an error for the caller to throw */
    @NonNull
    public static Error getWtf() { return assertFailed(); }
    @NonNull
    public static Error getWtf(Object message) { return assertFailedWith(message); }
    @NonNull
    public static Error getWtf(Throwable caused) { return assertFailedCause(caused); }
    @NonNull
    public static Error getWtf(String message, Throwable caused) {
        handleAssert(false, false, caused, message);
        return new AssertionError(caused);
    }
    @NonNull
    public static Error newError() { return assertFailed(); }
    @NonNull
    public static Error unexpected() { return assertFailed(); }
    @NonNull
    public static Error unreachable() { return assertFailed(); }

    /** fails an assert and reports it */
    public static void report(Throwable caused) { handleAssert(caused == null, true, caused, null); }
    /**
     * report(null) resolves to report(Throwable), which treats null as passing and does nothing.
     * This overload and the ones below fail and report on every call.
     */
    public static void report(Object message) { handleAssert(false, true, null, message); }
    public static void reportError(Object message) { handleAssert(false, true, null, message); }
    public static void reportValue(Object value) { handleAssert(false, true, null, value); }
    /**
     * Unlike report(Throwable), a null cause still fails and is reported here.
     */
    public static void reportException(Throwable caused) { handleAssert(false, true, caused, null); }
    public static void reportException(Throwable caused, Object data) { handleAssert(false, true, caused, data); }
    public static void reportWithMessage(Throwable caused, Object message) { handleAssert(false, true, caused, message); }
    public static void reportUnexpected() { handleAssert(false, true, null, null); }
    public static void reportUnexpectedState() { handleAssert(false, true, null, null); }
    public static void reportAssrtMessage(Object message) { handleAssert(false, true, null, message); }
    public static void reportAssrtComparable(Throwable caused, Comparable<?> value) { handleAssert(false, true, caused, value); }
    public static void reportNonFatalAssrt() { handleAssert(false, true, null, null); }

    /** logs only (when debug logging is on); nothing is asserted or reported */
    public static void log(Throwable t) { logThrowableWithInfo(t, null); }
    /**
     * These all log at error level with an empty message, and only when debugLogging is on.
     */
    public static void logError(Throwable t) { logThrowableWithInfo(t, null); }
    public static void logException(Throwable t) { logThrowableWithInfo(t, null); }
    public static void logThrowable(Throwable t) { logThrowableWithInfo(t, null); }
    public static void logExceptionWithData(Throwable t, Object data) { logThrowableWithInfo(t, data); }
    /**
     * Info is turned into text by concatenation, and null becomes an empty message; nothing is
     * asserted or reported.
     */
    public static void logThrowableWithInfo(Throwable t, Object info) {
        if (debugLogging) {
            Log.e("MS-DEBUG", info != null ? "" + info : "", t);
        }
    }
    /**
     * Same as the error log but at warning level, without extra info.
     */
    public static void logWarning(Throwable t) {
        if (debugLogging) {
            Log.w("MS-DEBUG", "", t);
        }
    }
    /**
     * A fresh Throwable supplies the caller's stack trace to the log; a null message is logged as
     * the text null.
     */
    public static void logUnexpected(Object message) {
        if (debugLogging) {
            Log.e("MS-DEBUG", "" + message, new Throwable());
        }
    }
    /**
     * Logs the current stack at debug level; trace() makes the same call.
     */
    public static void logStackTrace() {
        if (debugLogging) {
            Log.d("MS-DEBUG", "", new Throwable());
        }
    }
    public static void trace() { logStackTrace(); }

    @NonNull
    public static RuntimeException wrapException(Throwable t) {
        // A RuntimeException comes back unchanged; anything else, including an Error or a checked
        // exception, is wrapped as the cause of a new RuntimeException.
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    // endregion
    // ------------------------------------------------------------------------------------------
}
