/*
 * Filters files for a video player, taking its allowed extensions and MIME types from Guava
 * memoizing suppliers, so each set is computed on the first get and the same set is returned
 * afterwards.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.VideoPlayerExtTypes;
import app.filetypes.VideoPlayerMimeTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import com.google.common.base.Supplier;

import java.util.Set;

public class VideoPlayerFilesFilter extends FileExtFilter
{
    public static final Set<String> extensionsSupplier =
            setOf("mp4", "avi", "mkv", "m4v", "ts", "3gp");

    public static final Supplier<Set<String>> extensionsSupplier2 =
            Suppliers.memoize(VideoPlayerExtTypes.FIRST);
    public static final Supplier<Set<String>> mimeTypesSupplier =
            Suppliers.memoize(VideoPlayerMimeTypes.FIRST);

    /**
     * The first call runs VideoPlayerExtTypes.FIRST through the memoizing supplier; later calls
     * return the cached set without recomputing it.
     */
    @NonNull @Override public final Set<String> getAllowedExts()
    {
        return extensionsSupplier2.get();
    }

    @NonNull @Override public final Set<String> getAllowedMimes()
    {
        return mimeTypesSupplier.get();
    }
}
