/*
 * Interface for anything that can hand out a single FileEntry on request.
 */
package app.filebrowser.actions;

import filesource.FileEntry;

public interface ComponentProvider {
    FileEntry getComponent();
}
