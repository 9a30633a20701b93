package activities;

/**
 * An activity that lists the "My documents" entry and lets the user change that folder.
 */
public interface MyDocumentsHost {
    /** The change button of the "My documents" entry was pressed. */
    void onMyDocumentsClick();
}
