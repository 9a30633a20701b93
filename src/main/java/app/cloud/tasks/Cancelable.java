package app.cloud.tasks;

import java.util.List;

import app.jalbevex.tasks.CancelCheck;
import filesource.FileEntry;

/**
 * A running account search: it is asked whether it was canceled, and it receives the entries
 * found, batch by batch.
 */
public interface Cancelable extends CancelCheck {
    void publishEntries(List<FileEntry> entries);
}
