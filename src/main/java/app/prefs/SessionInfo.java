package app.prefs;

/**
 * Marker interface that declares no members to implement.
 */
public interface SessionInfo {
}
