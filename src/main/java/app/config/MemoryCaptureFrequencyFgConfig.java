/*
 * Gives one Long setting its three lookup names: remote key, session key and qualified name,
 * replacing each null default of RemoteConfigEntry.
 */
package app.config;

public final class MemoryCaptureFrequencyFgConfig extends RemoteConfigEntry<Long> {
  public static MemoryCaptureFrequencyFgConfig instance;

  @Override
  public final String getRemoteKey() {
    return "fpr_session_gauge_memory_capture_frequency_fg_ms";
  }

  @Override
  public final String getSessionKey() {
    return "sessions_memory_capture_frequency_fg_ms";
  }

  @Override
  public final String getQualifiedName() {
    return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyForegroundMs";
  }

}
