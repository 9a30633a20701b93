package tempfiles;

import java.io.File;

/**
 * Hands out the TempDir of a directory path.
 */
public final class TempDirs {

    public static TempDir get(String path) {
        return new TempDir(new File(path));
    }
}
