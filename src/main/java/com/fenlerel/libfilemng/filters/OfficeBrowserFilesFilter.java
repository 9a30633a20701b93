/*
 * Accepts what the OfficeFileBrowser component lists, by extension and by mime. When the mdp
 * provider lacks iWork support, it also bans the iWork extensions and mimes that DocumentsFilter
 * defines.
 */
package com.fenlerel.libfilemng.filters;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.Component;
import com.fenlerel.registration2.LicenseManager;

import java.util.Collections;
import java.util.Set;

public class OfficeBrowserFilesFilter extends FileExtFilter
{
    @NonNull
    @Override
    public final Set<String> getBannedMimes()
    {
        // The license is asked on every call, unlike in DocumentsFilter, which caches its answer;
        // a change in support shows here at once but not in an already cached toFileFilter result.
        if (!LicenseManager.getInstance().getMdpProvider().supportIWorkFiles())
        {
            return DocumentsFilter.iWorksMimes;
        }

        return Collections.emptySet();
    }

    @NonNull
    @Override
    public final Set<String> getBannedExts()
    {
        if (!LicenseManager.getInstance().getMdpProvider().supportIWorkFiles())
        {
            return DocumentsFilter.iWorksExts;
        }

        return Collections.emptySet();
    }

    @NonNull
    @Override
    public final Set<String> getAllowedExts()
    {
        return Component.OfficeFileBrowser.i();
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_document_files;
    }

    @NonNull
    @Override
    public final Set<String> getAllowedMimes()
    {
        return Component.OfficeFileBrowser.j();
    }
}
