package views;

/**
 * Handles a button that works once: ModeClickListener removes itself from the view before calling
 * onClicked.
 */
public interface OneShotClickHandler {
    void onClicked();
}
