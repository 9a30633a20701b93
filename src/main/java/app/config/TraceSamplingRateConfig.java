/*
 * Gives a Float setting a remote key and a qualified name; its session key stays null.
 */
package app.config;

public final class TraceSamplingRateConfig extends RemoteConfigEntry<Float> {
  public static TraceSamplingRateConfig instance;

  @Override
  public final String getRemoteKey() {
    return "fpr_vc_trace_sampling_rate";
  }

  @Override
  public final String getQualifiedName() {
    return "com.google.firebase.perf.TraceSamplingRate";
  }
}
