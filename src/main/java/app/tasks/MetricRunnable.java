package app.tasks;

import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.perf.v1.f_2;

import java.util.Objects;

/**
 * Sends one gauge metric under the process state captured at construction, using the same builder
 * steps as the other metric runnables.
 */
public final class MetricRunnable implements Runnable {
    public final ApplicationStateConfig owner;
    public final f_2 metric;
    public final ApplicationProcessState processState;

    public MetricRunnable(ApplicationStateConfig applicationStateConfig, f_2 gaugeMetric, ApplicationProcessState applicationProcessState) {
        this.owner = applicationStateConfig;
        this.metric = gaugeMetric;
        this.processState = applicationProcessState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ApplicationStateConfig applicationStateConfig = this.owner;
        f_2 gaugeMetric = this.metric;
        ApplicationProcessState applicationProcessState = this.processState;
        // A null owner fails here, before a builder is made.
        Objects.requireNonNull(applicationStateConfig);
        PerfMetric.Builder builder = PerfMetric.newBuilder();
        builder.n();
        PerfMetric.A(builder.d, gaugeMetric);
        applicationStateConfig.sendMetric(builder, applicationProcessState);
    }
}
