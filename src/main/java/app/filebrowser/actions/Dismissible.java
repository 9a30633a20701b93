/*
 * Interface for anything that can be closed or dismissed on request.
 */
package app.filebrowser.actions;

public interface Dismissible {
    void dismiss();
}
