package perf.metrics;

import com.google.firebase.perf.v1.NetworkRequestMetric;
import com.google.firebase.perf.v1.f_2;
import com.google.firebase.perf.v1.i_2;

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

  /** Retrieves the {@link i_2} for the source. */
  i_2 getSessionMetric();

  boolean isForeground();

  /** Retrieves the {@link NetworkRequestMetric} value for the source. */
  NetworkRequestMetric getNetworkMetric();

  /** Retrieves the {@link f_2} for the source. */
  f_2 getTraceCounters();
}
