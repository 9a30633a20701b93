package com.fenlerel.libfilemng.filters;

import java.util.Set;

import accounts.ConvertActions;

public final class AquaMailFilesFilter extends FileExtFilter
{
    /**
     * There is no empty message override here, so an empty list shows the base no_matches text.
     */
    @Override
    public final Set<String> getAllowedExts()
    {
        return ConvertActions.AQUA_MAIL_EXTS.get();
    }

    @Override
    public final Set<String> getAllowedMimes()
    {
        return ConvertActions.AQUA_MAIL_MIMES.get();
    }
}
