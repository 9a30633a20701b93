/*
 * Accepts files by extension only, apk or xapk; with no allowed mimes, the base accepts never
 * matches by mime type and toFileFilter gets null mime prefixes.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import java.util.Set;

@SuppressLint("ParcelCreator")
public class ApkFilesFilter extends FileExtFilter
{
    public static final Set<String> apkExtensions = setOf("apk", "xapk");

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_apk_files;
    }

    @Override
    @NonNull
    public final Set<String> getAllowedExts()
    {
        return apkExtensions;
    }
}
