/*
 * Declares a file-extension filter that accepts six video extensions or any MIME type under
 * video/, with one shared instance and a string resource id it returns as its empty-listing
 * message.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import java.util.Set;

@SuppressLint("ParcelCreator")
public class VideoFilesFilter extends FileExtFilter
{
    public static final Set<String> videoExtensions = setOf(
            "mp4",
            "avi",
            "mkv",
            "wmv",
            "amv",
            "mts"
    );
    /**
     * Single wildcard pattern covering every video subtype; how it is matched is left to the
     * FileExtFilter base.
     */
    public static final Set<String> videoMimeTypes = setOf("video/*");

    /**
     * Eagerly created shared instance, built when the class is first initialized.
     */
    public static final VideoFilesFilter instance = new VideoFilesFilter();

    @NonNull @Override public final Set<String> getAllowedExts()
    {
        return videoExtensions;
    }

    @NonNull @Override public final Set<String> getAllowedMimes()
    {
        return videoMimeTypes;
    }

    @Override public final int getEmptyMessage()
    {
        return R.string.no_video_files;
    }
}
