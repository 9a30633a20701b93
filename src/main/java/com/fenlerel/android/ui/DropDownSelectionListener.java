package com.fenlerel.android.ui;

/**
 * Implemented by a SelectionTrackingSpinner adapter to hear of handled spinner clicks.
 */
public interface DropDownSelectionListener {
    /**
     * Called on the spinner's adapter after performClick() of the spinner
     * has succeeded.
     */
    void onPerformClick();
}
