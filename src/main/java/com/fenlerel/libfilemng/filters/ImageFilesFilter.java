/*
 * Accepts pictures by an extension from the set that ImageFileTypes.FIRST supplies or by any mime
 * type under image/. The fb2, djv and djvu extensions are rejected first, because the base accepts
 * checks bans before allowances.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.ImageFileTypes;
import app.filetypes.ImageViewerExtTypes;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;
import com.fenlerel.soldatra.R;

import com.google.common.base.Supplier;

import java.util.Set;

@SuppressLint("ParcelCreator")
public class ImageFilesFilter extends FileExtFilter
{
    public static final Set<String> imageMimes = setOf("image/*");

    /**
     * Each memoized supplier calls its source once, on the first get, and returns that same set
     * afterwards.
     */
    public static final Supplier<Set<String>> imageExtsSupplier = Suppliers.memoize(ImageViewerExtTypes.FIRST);
    public static final Supplier<Set<String>> imageMimesSupplier = Suppliers.memoize(ImageFileTypes.FIRST);
    public static final Set<String> djvuExts = setOf("fb2","djv","djvu");

    public static final ImageFilesFilter INSTANCE = new ImageFilesFilter();

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_picture_files;
    }

    @Override
    @NonNull
    public final Set<String> getAllowedExts()
    {
        return imageMimesSupplier.get();
    }

    @Override
    @NonNull
    public final Set<String> getAllowedMimes()
    {
        return imageMimes;
    }

    @Override
    @NonNull
    public final Set<String> getBannedExts()
    {
        // These bans also pass into toFileFilter as banned extensions.
        return djvuExts;
    }
}
