package storage;

import android.net.Uri;

import com.fenlerel.android.BaseApplication;

import java.io.File;

/**
 * Storage checks used before opening locations.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * True for a file uri outside the app's own folders while the storage permission is missing;
     * other schemes never need it.
     */
    public static boolean needsPermission(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null)
            return false;
        if (BaseApplication.hasReadStoragePermission())
            return false;
        String path = uri.getPath();
        File[] own = {BaseApplication.get().getFilesDir(), BaseApplication.get().getCacheDir(),
                BaseApplication.get().getExternalFilesDir(null)};
        for (File dir : own) {
            if (dir != null && path.startsWith(dir.getPath()))
                return false;
        }
        return true;
    }
}
