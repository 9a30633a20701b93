package app.prefs;

/**
 * An action that the login runs for its caller once it is ready (HelpFeedbackCallback opens the
 * help desk).
 */
public interface ActionListener {
    void run();
}
