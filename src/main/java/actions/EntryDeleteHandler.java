package actions;

import filesource.FileEntry;

/**
 * An activity that deletes the entries it shows itself, after asking the user.
 */
public interface EntryDeleteHandler {
    void showConfirmDeleteDialog(FileEntry entry);
}
