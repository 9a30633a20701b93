package app.prefs;

/**
 * Marker with no members. NoOpLogin expects its instances to also be HelpFeedbackCallback.
 */
public interface ActionListener {
}
