/*
 * Runtime assertion checks and non-fatal error reports all funnel into handleAssrt. It wraps each
 * failure in an AssrtError, sends it as a non-fatal through UiUtils while a time window is open,
 * and logs it. Then, depending on process-wide flags computed once, it buffers the error for a
 * JUnit test, crashes the process or posts a notification. AssrtError trims Debug's own frames
 * from its stack trace, so the top frame is the calling code. JUnit buffering needs a call order:
 * call enableJUnitAssertBuffering on the test thread before async work, then use
 * hasJUnitPendingAssert and consumeJUnitPendingAssert to collect the first buffered error and
 * reset the state.
 */
package com.fenlerel.android.ui

import com.fenlerel.android.BaseApplication
import app.connect2.ConfigOverrides
import app.helpers.CompositeHelper
import app.inspector.InspectorStubs
import app.tagmanager.ConfigValues
import app.testmode.TestModeHelper
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.fenlerel.debug_logging.DebugLogger
import com.fenlerel.office.util.UiUtils
import java.util.Collections
import kotlin.system.exitProcess

object Debug {
    /**
     * Records an assertion failure unless [negate] is true.
     *
     * The failure is logged via [DebugLogger] and, when allowed, reported as a non-fatal. In test
     * mode it is either buffered for JUnit, crashes the app or is shown as a notification.
     *
     * @param message runtime assertion message to be recorded via [DebugLogger]
     * @param throwable runtime assertion [Throwable] to be recorded via [DebugLogger]
     * @param negate true means the condition holds and nothing is reported
     * @return true only when [negate] is true
     */
    @JvmStatic
    fun handleAssrt(
        message: Any?,
        throwable: Throwable?,
        negate: Boolean,
        nonFatal: Boolean
    ): Boolean {
        // A true negate means the checked condition held: nothing is logged or reported, and
        // callers such as assrt pass the true straight back.
        if (negate) {
            return true
        }

        // The failure is sent as a non-fatal when the build flag or the nonFatal argument asks for
        // it and the reporting window is open. The infix or/and evaluate both sides, so
        // isNonFatalReportingEnabled runs on every failure. The copy sent here is built without
        // props.
        if ((BaseApplication.isBuildFlagEnabled("reportassrt") or nonFatal) and isNonFatalReportingEnabled()) {
            UiUtils.recordNonFatal(createAssrtError(message, throwable, false, false))
        }

        // A second error, built with props, is the one that is logged and later buffered, thrown
        // or shown. With logEnabled it goes through DebugLogger.e, otherwise through the plain log
        // call.
        val dbgError = createAssrtError(message, throwable, true, false).apply {
            if (logEnabled) {
                DebugLogger.e(LOG_TAG, null, this, true, null)
            } else {
                DebugLogger.log(LOG_TAG, this)
            }
        }

        // Since logEnabled already includes testMode, this equals logEnabled. When it is false the
        // failure has only been logged and reported, and false is returned.
        val crashNow =
            logEnabled || testMode
        if (crashNow) {
            // Buffering applies only under the JUnit runner, after enableJUnitAssertBuffering, and
            // not while a debugger is attached; in that case control falls through to the
            // test-mode handling.
            if (isJUnitRunner && junitBufferingEnabled && !android.os.Debug.isDebuggerConnected()) {
                // Currently running in a JUnit test and JUnit assert buffering is enabled.
                // Buffer this assertion error instead of throwing it.
                synchronized(Debug::class.java) {
                    // Only the first failure is kept; later ones are dropped until
                    // consumeJUnitPendingAssert clears the slot.
                    if (pendingJUnitAssrt == null) {
                        pendingJUnitAssrt = dbgError
                    }
                }
                // Threads without the flag, such as unrelated background threads, only buffer the
                // error and return false.
                if (junitAssrtFlag.get() != null) {
                    // This thread has the JUnit assert flag set - throw here.
                    throw dbgError
                }

                return false
            }

            if (testMode) {
                if (crashOnAssrt) {
                    // The default handler sees the error first so it can record the crash, then
                    // the process exits and nothing after this runs.
                    val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
                    defaultUncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), dbgError)
                    exitProcess(99)
                } else {
                    synchronized(Debug::class.java) {
                        // The flag is set before creation, so channel setup is tried once per
                        // process even if it throws. Below API 26 no channel is needed.
                        if (!notificationChannelCreated) {
                            notificationChannelCreated = true
                            if (testMode && !crashOnAssrt && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                val nm =
                                    BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                InspectorStubs.resetStub()
                                val channel = TestModeHelper.createTestModeChannel()
                                nm.createNotificationChannels(Collections.singletonList(channel))
                            }
                        }
                    }

                    // assume the stack trace is already filtered and we will on only leave the offending line
                    val stackTraceElement = dbgError.stackTrace[0]
                    // Frame 0 is the caller because AssrtError.getStackTrace drops the Debug
                    // frames.
                    var clsName = stackTraceElement.className

                    // cut package name
                    val nameIdx = clsName.lastIndexOf('.')
                    if (nameIdx > 0) {
                        // For example com.app.Foo$Bar becomes Foo$Bar here, and Foo.Bar after the
                        // replace below.
                        clsName = clsName.substring(nameIdx + 1)
                    }

                    // nested classes use Outer$Inner format for class names
                    clsName = clsName.replace('$', '.')

                    // The title uses the class name and line number only, so the hash-tagged file
                    // name from getStackTrace does not appear.
                    val contentTitle = "WTF:  $clsName  ${stackTraceElement.lineNumber}"

                    var contentText = stackTraceElement.methodName + "()"
                    if (message != null) {
                        contentText += "  $message"
                    }

                    val nb =
                        NotificationCompat.Builder(
                            BaseApplication.get(),
                            "test_mode_channel"
                        )
                            .setContentTitle(contentTitle)
                            .setContentText(contentText)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
                    nb.setSmallIcon(android.R.drawable.stat_notify_error)

                    nb.setColor(0xff0000)

                    // Before API 26 there are no channels, so priority and defaults have to be set
                    // on the notification itself.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        nb.priority = NotificationCompat.PRIORITY_HIGH
                        nb.setDefaults(-1)
                    }

                    val nm =
                        BaseApplication.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Posting under a fixed id means a new failure replaces the previous
                    // notification instead of adding another.
                    nm.notify(666999, nb.build())
                }
            }
        }

        // Reached by every reported failure that was neither thrown nor ended the process.
        return false
    }

    @JvmStatic
    fun createAssrtError(
        message: Any?,
        throwable: Throwable?,
        withProps: Boolean,
        nonFatal: Boolean
    ): AssrtError {
        // A null message becomes an empty string and any other value its toString through
        // concatenation, so getStackTrace always hashes a non-null string (0 for the empty one).
        var fullMsg = if (message != null) "" + message else ""

        var props: String? = null
        // Props are attached only when asked; handleAssrt and reportNonFatal request them for the
        // logged copy and not for the reported one.
        if (withProps) {
            props = try {
                "app = MD"
            } catch (e: Throwable) {
                DebugLogger.log(LOG_TAG, "", e)
                "<failed>"
            }
        }
        return AssrtError(fullMsg, props, throwable, nonFatal)
    }

    /**
     * An Error carrying optional props and a nonFatal flag that switches the label printed by
     * toString.
     */
    open class AssrtError(
        message: String?,
        private val props: String?,
        cause: Throwable?,
        private val nonFatal: Boolean
    ) :
        Error(message, cause) {
        /**
         * Caches the trimmed, tagged trace on the first getStackTrace call and returns it
         * unchanged afterwards, so the tag is applied only once.
         */
        private var trace: Array<StackTraceElement>? = null

        final override fun getStackTrace(): Array<StackTraceElement> {
            if (trace != null) {
                return trace!!
            }

            var source = super.getStackTrace()
            // remove the Debug class lines at the top.
            // Makes it easier to see on stack traces at console which line failed the assertion.
            var i = 0
            while (i < source.size) {
                // startsWith also matches nested names such as Debug$AssrtError, so the first kept
                // frame is the code that called into Debug.
                if (!source[i].className.startsWith(Debug::class.java.name)) {
                    break
                }
                i++
            }

            // Keeps the frames from index i onward; with three Debug frames on top of ten, seven
            // remain.
            source = source.copyOfRange(i, source.size)
            trace = source

            // Tag the file name with the message hash so asserts with different messages are told apart.
            val hash = message?.hashCode()
            // Example: message "x" hashes to 120, so Foo.kt becomes Foo.kt__120__, while an empty
            // message gives Foo.kt__0__. Asserts with different messages at the same line then
            // differ.
            val fileName = trace!![0].fileName
            trace!![0] =
                StackTraceElement(
                    trace!![0].className, trace!![0].methodName,
                    "${fileName}__${hash}__", trace!![0].lineNumber
                )
            return trace!!
        }

        final override fun toString(): String {
            val sb = StringBuilder()

            // Non-fatal errors get a short label. Assertion errors are marked when test mode is
            // off and, under JUnit, include the trimmed top frame so the failing line shows in
            // test output.
            if (nonFatal) {
                sb.append("Non-Fatal MD")
            } else {
                if (!testMode) {
                    sb.append("[ Test Mode OFF ] ")
                }
                sb.append("Assert Error MD")
                if (isJUnitRunner) {
                    sb.append(" ")
                    sb.append(stackTrace[0])
                }
            }

            val message = message
            // TextUtils.isEmpty treats null and empty alike, so an assert without a message prints
            // just the label.
            if (!TextUtils.isEmpty(message)) {
                sb.append(": ").append(message)
            }

            if (props != null) {
                sb.append("\nprops: [").append(props).append("]")
            }

            return sb.toString()
        }
    }

    /**
     * Holds the first buffered JUnit failure, shared across threads. handleAssrt writes it under
     * the Debug class lock, and consumeJUnitPendingAssert clears it.
     */
    @JvmField
    var pendingJUnitAssrt: AssrtError? = null

    @JvmStatic
    @Synchronized
    fun hasJUnitPendingAssert(): Boolean {
        return pendingJUnitAssrt != null
    }

    @JvmStatic
    @Synchronized
    fun consumeJUnitPendingAssert(): Error? {
        // Resets the calling thread's flag and the global buffering switch, so buffering must be
        // enabled again before the next async operation.
        val e = pendingJUnitAssrt
        setJUnitAssrtFlag(false)
        junitBufferingEnabled = false
        pendingJUnitAssrt = null
        return e
    }

    /**
     * JUnit asserts should not be buffered if they occur from a background thread that is not part
     * of test execution, to avoid throwing them within the processing of an unrelated JUnit test.
     */
    @JvmField
    val junitAssrtFlag = ThreadLocal<Any?>()

    @JvmStatic
    fun setJUnitAssrtFlag(isJUnitAssert: Boolean) {
        // Any non-null value marks the thread; handleAssrt checks only whether a value is present.
        junitAssrtFlag.set(if (isJUnitAssert) "yes" else null)
    }

    /**
     * Volatile because handleAssrt reads it from any thread without holding a lock.
     */
    @Volatile
    @JvmField
    var junitBufferingEnabled = false

    /**
     * When running in JUnit, call this before starting an asynchronous operation for which asserts
     * should be buffered, to avoid throwing them within the processing of unrelated JUnit tests.
     */
    @JvmStatic
    @Synchronized
    fun enableJUnitAssertBuffering() {
        // The flag is set only on the calling thread, so only that thread rethrows buffered
        // failures while others just buffer.
        junitBufferingEnabled = true
        setJUnitAssrtFlag(true)
    }

    /**
     * These flags are computed once, in declaration order, when Debug is first used, so testMode,
     * crashOnAssrt and logEnabled below can read this value. Later config changes are not seen.
     */
    @JvmField
    val isJUnitRunner: Boolean =
        try {
            // Finding the test runner class on the classpath is taken to mean the code runs under
            // instrumentation tests.
            Class.forName("androidx.test.runner.AndroidJUnitRunner")
            true
        } catch (ignored: ClassNotFoundException) {
            false
        }

    /**
     * True when running under JUnit or when config overrides are loaded.
     */
    @JvmField
    val testMode = isJUnitRunner || ConfigOverrides.overridesLoaded

    /**
     * Whether a runtime assert aborts the app immediately: under JUnit or with the
     * "test-mode-crashes" config, but never while a monkey is driving the device.
     */
    @JvmField
    val crashOnAssrt =
        (isJUnitRunner || ConfigOverrides.getBoolean("test-mode-crashes")) && !ActivityManager.isUserAMonkey()

    /**
     * Whether asserts are logged with full detail.
     */
    @JvmField
    val logEnabled = testMode || BaseApplication.isLogsEnabled()
    /**
     * Tag for assertion logs; the reportNonFatal overloads log under a separate tag.
     */
    private const val LOG_TAG = "MS-ASSERT"

    /**
     * Guards one-time creation of the notification channel; it is read and written under the Debug
     * class lock.
     */
    @JvmField
    var notificationChannelCreated = false

    @JvmStatic
    fun getWtf(): Error {
        // Reports the failure and hands back a fresh AssertionError for the caller to throw. If
        // handleAssrt itself throws or ends the process, nothing is returned.
        handleAssrt(null, null, false, false)
        return AssertionError()
    }

    @JvmStatic
    fun wtf() {
        handleAssrt(null, null, false, false)
    }

    @JvmStatic
    fun getWtf(message: Any?): Error {
        handleAssrt(message, null, false, false)
        return AssertionError()
    }

    @JvmStatic
    fun getWtf(throwable: Throwable?): Error {
        handleAssrt(null, throwable, false, false)
        // The throwable becomes the cause of the returned error as well as of the reported one.
        return AssertionError(throwable)
    }

    @JvmStatic
    fun getWtf(message: String?, throwable: Throwable?): Error {
        handleAssrt(message, throwable, false, false)
        return AssertionError(throwable)
    }

    @JvmStatic
    fun wtf(message: Any?) {
        handleAssrt(message, null, false, false)
    }

    @JvmStatic
    fun wtf(throwable: Throwable?): Boolean {
        // A null throwable counts as nothing to report. The result is true exactly when a failure
        // was reported, because handleAssrt returns false then.
        return !handleAssrt(null, throwable, throwable == null, false)
    }

    @JvmStatic
    fun wtf(throwable: Throwable?, message: Any?): Boolean {
        return !handleAssrt(message, throwable, throwable == null, false)
    }

    @JvmStatic
    fun wtf(condition: Boolean): Boolean {
        // Unlike assrt, a true condition is the failure here, and true is returned when it was
        // reported.
        return !handleAssrt(null, null, !condition, false)
    }

    @JvmStatic
    @Deprecated("")
    fun reportNonFatal(e: Throwable?) {
        // Builds two copies: the one sent as a non-fatal has no props, the logged one has props,
        // and both carry the non-fatal label. Unlike handleAssrt there is no buffering, crash or
        // notification.
        val dbgError = createAssrtError(null, e, false, true)
        if (isNonFatalReportingEnabled()) {
            UiUtils.recordNonFatal(dbgError)
        }
        if (logEnabled) {
            val dbgError1 = createAssrtError(null, e, true, true)
            DebugLogger.log("MS-DEBUG", "", dbgError1)
        }
    }

    @JvmStatic
    @Deprecated("")
    fun reportNonFatal(msg: Any?) {
        val dbgError = createAssrtError(msg, null, false, true)
        if (isNonFatalReportingEnabled()) {
            UiUtils.recordNonFatal(dbgError)
        }
        if (logEnabled) {
            val dbgError1 = createAssrtError(msg, null, true, true)
            DebugLogger.log("MS-DEBUG", "", dbgError1)
        }
    }

    @JvmStatic
    @Deprecated("")
    fun reportNonFatal(e: Throwable?, msg: Any?) {
        val dbgError = createAssrtError(msg, e, false, true)
        if (isNonFatalReportingEnabled()) {
            UiUtils.recordNonFatal(dbgError)
        }
        if (logEnabled) {
            val dbgError1 = createAssrtError(msg, e, true, true)
            DebugLogger.log("MS-DEBUG", "", dbgError1)
        }
    }

    @JvmStatic
    @Deprecated("")
    fun reportNonFatal() {
        val dbgError = createAssrtError(null, null, false, true)
        if (isNonFatalReportingEnabled()) {
            UiUtils.recordNonFatal(dbgError)
        }
        if (logEnabled) {
            val dbgError1 = createAssrtError(null, null, true, true)
            DebugLogger.log("MS-DEBUG", "", dbgError1)
        }
    }

    @JvmStatic
    fun reportAssrtMessage(msg: Any?) {
        // With nonFatal true the failure is sent whenever the reporting window is open, regardless
        // of the build flag, and it still goes through the test-mode handling.
        handleAssrt(msg, null, false, true)
    }

    @JvmStatic
    fun reportAssrtThrowable(t: Throwable?) {
        handleAssrt(null, t, t == null, true)
    }

    @JvmStatic
    fun reportAssrtComparable(t: Throwable?, c: Comparable<*>?) {
        // The comparable serves only as the message text.
        handleAssrt(c, t, false, true)
    }

    @JvmStatic
    fun reportNonFatalAssrt() {
        handleAssrt(null, null, false, true)
    }

    /**
     * Non-fatal reports are sent only within "nonfatal_timeout_days" days (45 by default) of a
     * fixed timestamp.
     *
     * @return true to enable nonfatal reporting
     */
    @JvmStatic
    fun isNonFatalReportingEnabled(): Boolean {
        // Fixed start of the reporting window, compared against currentTimeMillis in epoch
        // milliseconds.
        val e = 1740614400000L
        val todayMs = System.currentTimeMillis()
        val ms = 86400000L
        val configKey = "nonfatal_timeout_days"
        val provider = configProvider
        // Config is read only once a provider is set; otherwise 45 days applies. 45 days is
        // 3,888,000,000 ms, computed as Long because ms is Long.
        val expirationDays = if (provider != null) {
            ConfigValues.getIntCached(45, configKey)
        } else 45
        // A current time before the start gives a negative difference and also counts as allowed.
        val allowedToReport = todayMs - e <= expirationDays * ms
        return allowedToReport
    }

    @JvmStatic
    @JvmOverloads
    fun assrt(
        condition: Boolean,
        msg: Any? = null
    ): Boolean {
        // The condition is passed as negate, so true returns true without a report, and false
        // reports and returns false.
        return handleAssrt(msg, null, condition, false)
    }

    @JvmStatic
    fun assrtTrue(msg: String, condition: Boolean): Boolean {
        return handleAssrt("Expected true $msg", null, condition, false)
    }

    @JvmStatic
    fun assrtTrueNonFatal(condition: Boolean): Boolean {
        // A true condition is reported as non-fatal and makes this return true; a false one
        // returns false with no report.
        return !handleAssrt(null, null, !condition, true)
    }

    @JvmStatic
    fun assrtTrueComparable(condition: Boolean, c: Comparable<*>?): Boolean {
        return !handleAssrt(c, null, !condition, true)
    }

    @JvmStatic
    fun assrtFalseMessage(msg: Any?, condition: Boolean): Boolean {
        // Reports when the condition is true and then returns true; a false condition returns
        // false silently.
        return !handleAssrt(msg, null, !condition, false)
    }

    @JvmStatic
    fun assrtNonNull(message: Any?): Boolean {
        return assrtNonNull("", message)
    }

    @JvmStatic
    fun assrtNonNull(msg: String, message: Any?): Boolean {
        // With an empty msg the text reads "Expected non-null " with a trailing space.
        return handleAssrt("Expected non-null $msg", null, message != null, false)
    }

    @JvmStatic
    fun assrtNull(message: Any?): Boolean {
        return assrtNull("", message)
    }

    @JvmStatic
    fun assrtNull(msg: String, message: Any?): Boolean {
        return handleAssrt("Expected null $msg", null, message == null, false)
    }

    @JvmStatic
    fun assrtEqual(expected: Long, actual: Long): Boolean {
        return assrtEqual("", expected, actual)
    }

    @JvmStatic
    fun assrtEqual(msg: String, expected: Long, actual: Long): Boolean {
        // Example: assrtEqual("count", 3, 4) reports "Expected count exactly 3, but was 4" and
        // returns false.
        return assrt(
            expected == actual,
            "Expected $msg exactly $expected, but was $actual"
        )
    }

    @JvmStatic
    fun assrtNotEqual(expected: Long, actual: Long): Boolean {
        // Reports when the two values are equal, through assrtFalseMessage.
        return assrtFalseMessage("Expected  != $expected", expected == actual)
    }

    @JvmStatic
    fun assrtNotEqual(expected: Any?, actual: Any?): Boolean {
        // Uses equals, so structurally equal values pass.
        if (expected != actual) {
            return true
        }
        wtf("Expected  != $expected")
        return false
    }

    @JvmStatic
    fun assrtEqual(expected: Any?, actual: Any?): Boolean {
        return assrtEqual("", expected, actual)
    }

    @JvmStatic
    fun assrtEqual(msg: String, expected: Any?, actual: Any?): Boolean {
        if (expected == actual) {
            return true
        } else if (expected is Collection<*> && actual is Collection<*>) {
            val col1 = expected
            val col2 = actual

            if (col1.size != col2.size) {
                // Example: sizes 3 and 5 give "Expected <msg> size 3 but was 5".
                wtf(
                    "Expected $msg size " + col1.size + " but was " + col2.size
                )
            } else {
                val it1: Iterator<*> = col1.iterator()
                val it2: Iterator<*> = col2.iterator()
                var current = 0
                while (it1.hasNext()) {
                    val item1 = it1.next()
                    val item2 = it2.next()
                    // The iterators set the order, so for unordered collections the reported index
                    // depends on how each one iterates.
                    if (item1 != item2) {
                        wtf(
                            "First $msg difference at $current: <$item1>  vs  <$item2>"
                        )
                        return false
                    }
                    ++current
                }
                // Reached when the sizes match and every pair is equal, yet the collections are
                // not equal, for example a list and a set yielding the same items in the same
                // order. It is reported without a message.
                wtf()
            }
        } else {
            wtf(
                "Expected $msg exactly <$expected>, but was <$actual>"
            )
        }

        return false
    }

    /**
     * When set, the non-fatal reporting timeout is read from config.
     */
    @JvmField
    var configProvider: CompositeHelper? = null
}
