package tempfiles;

import java.io.File;

/**
 * A directory that holds the files of one owner (a user's offline copies, a download target),
 * with a folder inside it for files that are still being written.
 */
public final class TempDir {
    public final File dir;
    public final File tempDir;

    public TempDir(File dir) {
        this.dir = dir;
        this.tempDir = new File(dir, ".temp");
    }

    /**
     * The file of that name in the directory, which is created when missing.
     */
    public File getFile(String name) {
        dir.mkdirs();
        return new File(dir, name);
    }
}
