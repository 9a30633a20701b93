/*
 * Accepts files by an extension from UBReaderExtTypes.FIRST or by a mime type matching a pattern
 * from UBReaderMimeTypes.FIRST. Each set loads once through its memoized supplier, no bans apply,
 * and the default no_matches message is used.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.UBReaderMimeTypes;
import app.filetypes.UBReaderExtTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import com.google.common.base.Supplier;

import java.util.Set;

public class UBReaderFilesFilter extends FileExtFilter
{
    public static final Supplier<Set<String>> ubReaderMimesSupplier = Suppliers.memoize(UBReaderMimeTypes.FIRST);
    public static final Supplier<Set<String>> ubReaderExtsSupplier = Suppliers.memoize(UBReaderExtTypes.FIRST);

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return ubReaderExtsSupplier.get();
    }

    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        return ubReaderMimesSupplier.get();
    }
}
