package files;

import java.io.File;

/**
 * A file that an upload reads from, resolved from the path an upload task was given.
 */
public final class FileResource {
    public final File file;

    public FileResource(File file) {
        this.file = file;
    }
}
