package app.updates;

/**
 * What an update check reports to once the tag manager has answered (UpdateNotifier calls back
 * into the UpdateChecker that started it).
 */
public interface UpdateTarget {
}
