/*
 * File helpers: a recursive delete, a cache directory that prefers external storage, and one
 * lazily created Jackson ObjectMapper shared through a synchronized getter.
 */
package app.util;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenlerel.android.BaseApplication;

import java.io.File;

public class FileUtils
{
    public static ObjectMapper jsonMapper;

    /**
     * Deletes children depth first, then the root. It stops at the first child that fails and
     * returns false, leaving the remaining children and the root in place. For a plain file,
     * listFiles returns null and only the file itself is deleted. Any throwable also gives false.
     */
    public static boolean deleteRecursively(File rootFile)
    {
        try {
            boolean deleted = true;
            File[] children = rootFile.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!deleted)
                        break;
                    deleted = deleted && deleteRecursively(child);
                }
            }
            return deleted && rootFile.delete();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns the external cache directory, or the internal one if the external is unavailable.
     */
    public static File getCacheDirectory()
    {
        File res = null;
        try {
            res = BaseApplication.get().getExternalCacheDir();
        } catch (Throwable e) {
        }
        // Falls back when there is no external cache directory (null) or when the path is not a
        // directory.
        if (res == null || !res.isDirectory())
            res = BaseApplication.get().getCacheDir(); // = data/data/[app package id]/cache

        return res;
    }

    /**
     * @return jackson mapper for basic use
     */
    @NonNull
    public static synchronized ObjectMapper getJsonMapper()
    {
        // Because the method is synchronized, concurrent first calls create only one mapper; later
        // calls return the stored one.
        ObjectMapper result = jsonMapper;
        if (result != null)
            return result;

        return (jsonMapper = new ObjectMapper());
    }
}
