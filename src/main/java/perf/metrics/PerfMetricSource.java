package perf.metrics;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.GaugeMetric;
import com.google.firebase.perf.v1.TraceMetric;

import d7.m_2;

/**
 * A common interface to performance metrics.
 */
public interface PerfMetricSource extends m_2 {
  /**
   * State flags; the interface does not tie the metric getters to them.
   */
  boolean isEnabled();

  boolean isCompleted();

  /** Retrieves the {@link TraceMetric} for the source. */
  TraceMetric getSessionMetric();

  boolean isForeground();

  /** Retrieves the {@link NetworkRequestMetric} value for the source. */
  NetworkRequestMetric getNetworkMetric();

  /** Retrieves the {@link GaugeMetric} for the source. */
  GaugeMetric getTraceCounters();
}
