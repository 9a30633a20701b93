/*
 * Accepts files by an extension from MusicPlayerExtTypes.FIRST or by a mime type matching a
 * pattern from MusicPlayerMimeTypes.FIRST; each set loads once, on the first get of its memoized
 * supplier, and no bans apply.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.MusicPlayerMimeTypes;
import app.filetypes.MusicPlayerExtTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import com.google.common.base.Supplier;

import java.util.Set;

public class MusicPlayerFilesFilter extends FileExtFilter
{
    public static final Supplier<Set<String>> musicMimesSupplier = Suppliers.memoize(MusicPlayerMimeTypes.FIRST);
    public static final Supplier<Set<String>> musicExtsSupplier = Suppliers.memoize(MusicPlayerExtTypes.FIRST);

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return musicExtsSupplier.get();
    }

    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        return musicMimesSupplier.get();
    }
}
