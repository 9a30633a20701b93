/*
 * Rejects every extension by overriding accepts, and shows the empty_folder message when nothing
 * is listed.
 */
package com.fenlerel.libfilemng.filters;

import com.fenlerel.soldatra.R;

public class FalseFilter extends FileExtFilter
{
    @Override
    public final boolean accepts(String extension)
    {
        return false;
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.empty_folder;
    }
}
