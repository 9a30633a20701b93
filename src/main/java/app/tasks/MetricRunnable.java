/*
 * When run, wraps a gauge metric in a new PerfMetric builder and passes it, together with the
 * process state, to the owner's sendMetric. All three references are fixed at construction and
 * read unchanged on each run.
 */
package app.tasks;

import com.google.firebase.perf.v1.ApplicationProcessState;
import com.google.firebase.perf.v1.PerfMetric;
import com.google.firebase.perf.v1.GaugeMetric;

import java.util.Objects;

public final class MetricRunnable implements Runnable {
    public final ApplicationStateConfig owner;
    public final GaugeMetric metric;
    public final ApplicationProcessState processState;

    public MetricRunnable(ApplicationStateConfig applicationStateConfig, GaugeMetric gaugeMetric, ApplicationProcessState applicationProcessState) {
        this.owner = applicationStateConfig;
        this.metric = gaugeMetric;
        this.processState = applicationProcessState;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ApplicationStateConfig applicationStateConfig = this.owner;
        GaugeMetric gaugeMetric = this.metric;
        ApplicationProcessState applicationProcessState = this.processState;
        // A null owner fails here with NullPointerException, before any builder is created.
        Objects.requireNonNull(applicationStateConfig);
        PerfMetric.Builder builder = PerfMetric.newBuilder();
        builder.setGaugeMetric(gaugeMetric);
        applicationStateConfig.sendMetric(builder, applicationProcessState);
    }
}
