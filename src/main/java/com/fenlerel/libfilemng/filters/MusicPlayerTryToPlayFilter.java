/*
 * Narrows AudioFilesFilter by banning a fixed list of extensions, which accepts rejects before any
 * audio mime match is tried.
 */
package com.fenlerel.libfilemng.filters;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.Set;

public class MusicPlayerTryToPlayFilter extends AudioFilesFilter
{
    /**
     * Below API 23 (Android M), opus is banned as well: six extensions there, and five from 23 on.
     */
    public static final Set<String> tryToPlayExts = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
            FileExtFilter.setOf("m3u", "m3u8", "pls", "opus", "ac3", "oga") :
            FileExtFilter.setOf("m3u", "m3u8", "pls", "ac3", "oga");

    @NonNull
    @Override
    public final Set<String> getBannedExts()
    {
        return MusicPlayerTryToPlayFilter.tryToPlayExts;
    }
}
