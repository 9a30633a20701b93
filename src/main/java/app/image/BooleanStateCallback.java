package app.image;

/**
 * An ad view that is told when its banner panel is shown or hidden.
 */
public interface BooleanStateCallback {
    void onStateChanged(boolean visible, boolean animate);
}
