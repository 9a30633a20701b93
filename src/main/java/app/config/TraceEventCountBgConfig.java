/*
 * Gives a Long setting a remote key and a qualified name; the session key keeps the base class's
 * null.
 */
package app.config;

public final class TraceEventCountBgConfig extends RemoteConfigEntry<Long> {
  public static TraceEventCountBgConfig instance;

  @Override
  public final String getRemoteKey() {
    return "fpr_rl_trace_event_count_bg";
  }

  @Override
  public final String getQualifiedName() {
    return "com.google.firebase.perf.TraceEventCountBackground";
  }
}
