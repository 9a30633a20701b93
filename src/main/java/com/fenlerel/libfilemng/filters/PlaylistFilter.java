/*
 * Accepts files by an extension from PlaylistExtTypes.FIRST or by a mime type matching a pattern
 * from PlaylistMimeTypes.FIRST. Each set is produced once by its memoized supplier and shared by
 * all instances, and there are no bans and no custom empty message.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.PlaylistExtTypes;
import app.filetypes.PlaylistMimeTypes;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;

import com.google.common.base.Supplier;

import java.util.Set;

public class PlaylistFilter extends FileExtFilter
{
    public static final Supplier<Set<String>> playlistExtsSupplier = Suppliers.memoize(PlaylistExtTypes.FIRST);
    public static final Supplier<Set<String>> playlistMimesSupplier = Suppliers.memoize(PlaylistMimeTypes.FIRST);

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return playlistExtsSupplier.get();
    }

    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        return playlistMimesSupplier.get();
    }
}
