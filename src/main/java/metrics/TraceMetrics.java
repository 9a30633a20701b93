/*
 * Copies frame counters from a FrameCounts onto a Firebase Performance trace, logs a debug call
 * and returns the same trace, so calls can chain.
 */
package metrics;

import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.util.Constants;

import frames.FrameCounts;
import app.core2.PerformanceLogger;

// Puts the non-zero frame counters on a trace as metrics.
public final class TraceMetrics {
    public static final PerformanceLogger logger = PerformanceLogger.getInstance();

    public static Trace recordFrameCounters(Trace trace, FrameCounts res) {
        // Counts of zero or below are left off, so the trace gets no metric for them rather than a
        // zero value.
        if (res.total > 0) {
            trace.putMetric(Constants.CounterNames.FRAMES_TOTAL.toString(), res.total);
        }
        if (res.slow > 0) {
            trace.putMetric(Constants.CounterNames.FRAMES_SLOW.toString(), res.slow);
        }
        if (res.frozen > 0) {
            trace.putMetric(Constants.CounterNames.FRAMES_FROZEN.toString(), res.frozen);
        }
        PerformanceLogger log = logger;
        String traceName = trace.getName();
        log.debug();
        return trace;
    }
}
