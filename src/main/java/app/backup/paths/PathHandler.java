/*
 * PathHandlers calls handle with the full path right after it creates a handler.
 */
package app.backup.paths;

public interface PathHandler {
    void handle(String path);
}
