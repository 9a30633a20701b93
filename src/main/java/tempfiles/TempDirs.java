package tempfiles;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * The directories files are written into, by path.
 */
public final class TempDirs {
    private TempDirs() {
    }

    @NonNull
    public static TempDir get(@NonNull String path) {
        return new TempDir(new File(path));
    }
}
