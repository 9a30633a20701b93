/*
 * Callback interface for objects that reload their contents on request.
 */
package app.browser.vault;

public interface Refreshable {
    void refresh();
}
