package tempfiles;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * A directory that files are written into; it is created when the first file is asked for.
 */
public final class TempDir {
    @NonNull
    public final File dir;
    /**
     * The folder inside dir for files that are still being written.
     */
    @NonNull
    public final File tempDir;

    public TempDir(@NonNull File dir) {
        this.dir = dir;
        this.tempDir = new File(dir, ".temp");
    }

    /**
     * The file of that name in the directory.
     */
    @NonNull
    public File getFile(@NonNull String name) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
