/*
 * Pairs a PerfMetric builder with its process state; the builder reference is kept as given, so
 * later edits to that builder are visible through this object.
 */
package app.tasks;

import androidx.annotation.NonNull;

import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.PerfMetric;

public final class ProcessStateEvent {
    public final PerfMetric.Builder metricBuilder;
    public final ApplicationProcessState processState;

    public ProcessStateEvent(@NonNull PerfMetric.Builder builder, @NonNull ApplicationProcessState applicationProcessState) {
        metricBuilder = builder;
        processState = applicationProcessState;
    }
}
