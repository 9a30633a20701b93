/*
 * Gives a Long setting a remote key and a qualified name; the session key keeps the base class's
 * null.
 */
package app.config;

public final class TraceEventCountFgConfig extends RemoteConfigEntry<Long> {
  public static TraceEventCountFgConfig instance;

  @Override
  public final String getRemoteKey() {
    return "fpr_rl_trace_event_count_fg";
  }

  @Override
  public final String getQualifiedName() {
    return "com.google.firebase.perf.TraceEventCountForeground";
  }
}
