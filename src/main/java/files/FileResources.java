package files;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Resolves the paths of upload files.
 */
public final class FileResources {

    public interface Factory {
        /**
         * Resolves a local path; a path with no file behind it fails.
         */
        Factory DEFAULT = path -> {
            File file = new File(path);
            if (!file.exists())
                throw new FileNotFoundException(path);
            return new FileResource(file);
        };

        FileResource create(String path) throws Exception;
    }
}
