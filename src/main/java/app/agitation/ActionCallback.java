/*
 * Declares a no-argument callback whose single method runs an action.
 */
package app.agitation;

public interface ActionCallback {
    void onAction();
}
