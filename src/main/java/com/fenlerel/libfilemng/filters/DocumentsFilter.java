/*
 * Accepts office documents and, when the license's mdp provider supports iWork files, the pages,
 * numbers and key extensions as well. The m3u8 extension and the application/x-mpegurl mime type
 * are rejected before any allowed check. Allowed mimes stay the parent's office mimes, while the
 * iWork mime set here serves OfficeBrowserFilesFilter as a ban list.
 */
package com.fenlerel.libfilemng.filters;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fenlerel.registration2.LicenseManager;

import java.util.Collections;
import java.util.Set;

@SuppressLint("ParcelCreator")
public class DocumentsFilter extends DocumentsFilterExcludeIWorksFiles
{
    public static final DocumentsFilter INSTANCE = new DocumentsFilter();

    public static final Set<String> iWorksExts = FileExtFilter.setOf(
            "pages",
            "numbers",
            "key"
    );

    public static final Set<String> iWorksMimes = setOf(
            "application/vnd.apple.pages",
            "application/x-iwork-pages-sffpages",
            "application/vnd.apple.numbers",
            "application/x-iwork-numbers-sffnumbers",
            "application/vnd.apple.keynote",
            "application/pgp-keys",
            "application/x-iwork-keynote-sffkey");

    public static final Set<String> m3u8Exts = Collections.singleton("m3u8");
    public static final Set<String> hlsMimes = Collections.singleton("application/x-mpegurl");

    public static Set<String> cachedAllowedExts;

    @Override
    @NonNull
    public final Set<String> getAllowedExts()
    {
        synchronized (DocumentsFilter.class)
        {
            if (cachedAllowedExts == null)
            {
                // The set is computed once under the class lock and shared by all instances, so
                // the iWork support answer from the first call holds while cachedAllowedExts stays
                // set; without iWork support the union is just the office extensions.
                cachedAllowedExts = FileExtFilter.unionOf(
                        DocumentsFilterExcludeIWorksFiles.getOfficeExts(),
                        LicenseManager.getInstance().getMdpProvider().supportIWorkFiles() ?
                                iWorksExts :
                                Collections.emptyList());
            }

            return cachedAllowedExts;
        }
    }

    @NonNull
    @Override
    public final Set<String> getBannedMimes()
    {
        return hlsMimes;
    }

    @NonNull
    @Override
    public final Set<String> getBannedExts()
    {
        return m3u8Exts;
    }
}
