/*
 * Writes debug lines tagged TRACE while the trace debug flag is on. Each line names the calling
 * class, method and source line, with milliseconds since the previous trace and since
 * startTraceNanos.
 */
package com.fenlerel.android;

import android.util.Log;

import com.fenlerel.debug.DebugFlags;

import java.util.Locale;

public class TraceUtils 
{
    public static double startTraceNanos;
    public static double lastTraceNanos;

    public static void logEnd(String key)
    {
        logTrace("end    " + key);
    }

    /**
     * Synchronized so that one thread's read and update of lastTraceNanos is not interleaved with
     * another's.
     */
    synchronized public static void logTrace(String key)
    {
        if (!DebugFlags.TRACE_UTILS_LOGS.on)
            return;

        // Frame 0 is logTrace itself, so index 3 names the code three calls further up; a stack
        // with fewer frames throws.
        StackTraceElement trace = new Throwable().getStackTrace()[3];
        String className1 = trace.getClassName();
        int packageIndex = className1.lastIndexOf('.');
        if (packageIndex > 0)
            className1 = className1.substring(packageIndex + 1); 
        int lineNumber = trace.getLineNumber();
        String methodName = trace.getMethodName();
        String marker = className1 + "." + methodName + "  " + key;
        double nowNanos = System.nanoTime();
        // Nanosecond differences become milliseconds, so a gap of 2,500,000 ns prints as 2.500.
        double fromLast = (nowNanos - lastTraceNanos) / 1000000.0;
        double fromStart = (nowNanos - startTraceNanos) / 1000000.0;
        String message = String.format(Locale.ROOT, "%d  %4d  %-70s - %9.3f  %9.3f  ms\n", Thread.currentThread().getId(), lineNumber, marker, fromLast, fromStart);
        lastTraceNanos = nowNanos;
        Log.println(Log.DEBUG, "TRACE", message);
    }
}
