/*
 * Interface for anything that can refresh itself when update is called.
 */
package app.filebrowser.actions;

public interface Reloadable {
    void update();
}
