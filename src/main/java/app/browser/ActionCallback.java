package app.browser;

/**
 * Implemented by a host activity that reacts when the user refreshes the list by pulling it down.
 */
public interface ActionCallback {
    void invoke();
}
