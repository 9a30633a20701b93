// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf), which no registry serves.
// The envelope of one metric (trace, network request or gauge), made with its builder.
package com.google.firebase.perf.v1;

/**
 * Unlike the library's protobuf message, a metric that was never set reads as null here, not as a
 * default instance.
 */
public class PerfMetric {

    private final TraceMetric traceMetric;
    private final NetworkRequestMetric networkRequestMetric;
    private final GaugeMetric gaugeMetric;

    PerfMetric(Builder b) {
        traceMetric = b.traceMetric;
        networkRequestMetric = b.networkRequestMetric;
        gaugeMetric = b.gaugeMetric;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public TraceMetric getTraceMetric() {
        return traceMetric;
    }

    public NetworkRequestMetric getNetworkRequestMetric() {
        return networkRequestMetric;
    }

    public GaugeMetric getGaugeMetric() {
        return gaugeMetric;
    }

    public static class Builder {
        private TraceMetric traceMetric;
        private NetworkRequestMetric networkRequestMetric;
        private GaugeMetric gaugeMetric;

        public Builder setTraceMetric(TraceMetric metric) {
            traceMetric = metric;
            return this;
        }

        public Builder setNetworkRequestMetric(NetworkRequestMetric metric) {
            networkRequestMetric = metric;
            return this;
        }

        public Builder setGaugeMetric(GaugeMetric metric) {
            gaugeMetric = metric;
            return this;
        }

        public PerfMetric build() {
            return new PerfMetric(this);
        }
    }
}
