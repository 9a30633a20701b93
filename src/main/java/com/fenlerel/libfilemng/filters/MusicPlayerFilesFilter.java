package com.fenlerel.libfilemng.filters;

import app.filetypes.MusicPlayerMimeTypes;
import app.filetypes.MusicPlayerExtTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import supplier.LazySupplier;

import java.util.Set;

/**
 * Allows by extension or by MIME type. It has no bans and uses the base empty message.
 */
public class MusicPlayerFilesFilter extends FileExtFilter
{
    public static final LazySupplier<Set<String>> musicMimesSupplier = Suppliers.a(MusicPlayerMimeTypes.FIRST);
    public static final LazySupplier<Set<String>> musicExtsSupplier = Suppliers.a(MusicPlayerExtTypes.FIRST);

    /**
     * Evaluated lazily on first get and kept afterwards.
     */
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
