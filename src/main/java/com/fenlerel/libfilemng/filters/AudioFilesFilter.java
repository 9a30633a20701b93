/*
 * Accepts audio files either by an extension from the MusicFileTypes set or by any mime type under
 * audio/, so an extension outside the set still passes when its mime type is audio.
 */
package com.fenlerel.libfilemng.filters;

import app.filetypes.MusicFileTypes;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.google.common.base.Suppliers;
import com.fenlerel.soldatra.R;

import com.google.common.base.Supplier;

import java.util.Set;

@SuppressLint("ParcelCreator")
public class AudioFilesFilter extends FileExtFilter
{
    public static final AudioFilesFilter INSTANCE = new AudioFilesFilter();

    /**
     * Guava's memoize calls MusicFileTypes.INSTANCE once, on the first get, and hands back that
     * same set afterwards.
     */
    public static final Supplier<Set<String>> audioExtsSupplier = Suppliers.memoize(MusicFileTypes.INSTANCE);

    public static final Set<String> audioMimes = setOf(
            "audio/*");

    @Override
    @NonNull
    public final Set<String> getAllowedExts()
    {
        return audioExtsSupplier.get();
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_music_files;
    }

    @Override
    @NonNull
    public final Set<String> getAllowedMimes()
    {
        return audioMimes;
    }
}
