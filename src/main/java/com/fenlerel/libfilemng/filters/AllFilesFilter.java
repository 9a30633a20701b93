package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;

import java.util.Collections;
import java.util.Set;

@SuppressLint("ParcelCreator")
public class AllFilesFilter extends FileExtFilter
{
    public static final AllFilesFilter INSTANCE = new AllFilesFilter();

    @Override
    public final boolean accepts(String ext)
    {
        // This skips the ban and allowance checks of FileExtFilter.accepts, so even a null
        // extension is accepted.
        return true;
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.empty_folder;
    }

    @Override
    @NonNull
    public final Set<String> getAllowedMimes()
    {
        return Collections.singleton("*/*");
    }
}
