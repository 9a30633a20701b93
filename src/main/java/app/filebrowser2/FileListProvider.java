package app.filebrowser2;

/**
 * Implemented by a host activity that is told when the user opens an entry from a list.
 */
public interface FileListProvider {
    void onEntryReady(String uri, String name, String extension, long size, boolean shared, String mimeType);
}
