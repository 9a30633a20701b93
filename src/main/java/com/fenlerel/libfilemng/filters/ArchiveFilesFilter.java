/*
 * Accepts files whose extension is in FileUtils2.ARCHIVE_EXTENSIONS, with no mime matching, and
 * reports no_archive_files when a folder has none.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import java.util.Set;

import app.util.FileUtils2;

@SuppressLint("ParcelCreator")
public class ArchiveFilesFilter extends FileExtFilter
{
    static
    {
        new ArchiveFilesFilter();
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_archive_files;
    }

    @Override
    @NonNull
    public final Set<String> getAllowedExts()
    {
        return FileUtils2.ARCHIVE_EXTENSIONS;
    }
}
