/*
 * Gives a Float sampling-rate setting its remote key, session key and qualified name, replacing
 * each null default of the base class.
 */
package app.config;

public final class SessionSamplingRateConfig extends RemoteConfigEntry<Float> {
  public static SessionSamplingRateConfig instance;

  @Override
  public final String getRemoteKey() {
    return "fpr_vc_session_sampling_rate";
  }

  @Override
  public final String getSessionKey() {
    return "sessions_sampling_percentage";
  }

  @Override
  public final String getQualifiedName() {
    return "com.google.firebase.perf.SessionSamplingRate";
  }
}
