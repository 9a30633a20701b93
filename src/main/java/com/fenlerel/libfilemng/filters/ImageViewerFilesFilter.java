/*
 * Accepts files by an extension from ViewerExtTypes.FIRST or by a mime type matching a pattern
 * from ImageViewerMimeTypes.FIRST. Each set is loaded once through a memoized supplier on first
 * use and shared by all instances, and no bans apply.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.ImageViewerMimeTypes;
import app.filetypes.ViewerExtTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import com.google.common.base.Supplier;

import java.util.Set;

public class ImageViewerFilesFilter extends FileExtFilter
{
    public static final Supplier<Set<String>> imageViewerMimesSupplier = Suppliers.memoize(ImageViewerMimeTypes.FIRST);
    public static final Supplier<Set<String>> imageViewerExtsSupplier = Suppliers.memoize(ViewerExtTypes.FIRST);
    public static final ImageViewerFilesFilter INSTANCE = new ImageViewerFilesFilter();

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return imageViewerExtsSupplier.get();
    }

    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        return imageViewerMimesSupplier.get();
    }
}
