/*
 * Keeps a path with one stat snapshot so that directory checks, size and modification time come
 * from it without new system calls. Later changes to the file on disk are not reflected.
 */
package com.fenlerel.libfilemng.fragment.local;

import android.system.OsConstants;
import android.system.StructStat;

import androidx.annotation.NonNull;

import java.io.File;

public class StatCacheFile extends File
{
    public static final int DEFAULT_MODE = 0;

    private final StructStat stat;

    public StatCacheFile (String path, StructStat stat)
    {
        super (path);
        this.stat = stat;
    }

    @NonNull
    @Override
    public String getAbsolutePath ()
    {
        // Returns the path unchanged, so callers must pass an absolute path, as LocalDirLoader
        // does.
        return getPath ();
    }

    @Override
    public boolean isDirectory ()
    {
        return OsConstants.S_ISDIR (stat.st_mode);
    }

    @Override
    public long lastModified ()
    {
        // st_mtime is in seconds; File expects milliseconds, so 1700000000 becomes 1700000000000.
        return stat.st_mtime * 1000L;
    }

    @Override
    public long length ()
    {
        return stat.st_size;
    }
}
