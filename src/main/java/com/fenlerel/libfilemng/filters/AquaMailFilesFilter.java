package com.fenlerel.libfilemng.filters;

import com.fenlerel.office.Component;

import java.util.Set;

/**
 * Files that the AquaMail mail app opens (mails and their attachments), from the AquaMail entry of
 * the file types table, like the other app filters.
 */
public final class AquaMailFilesFilter extends FileExtFilter
{
    /**
     * There is no empty message override here, so an empty list shows the base no_matches text.
     */
    @Override
    public final Set<String> getAllowedExts()
    {
        return Component.getStringSet("filetypes-fc", "AquaMail", "exts");
    }

    @Override
    public final Set<String> getAllowedMimes()
    {
        return Component.getStringSet("filetypes-fc", "AquaMail", "mimes");
    }
}
