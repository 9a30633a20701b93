/*
 * Accepts office documents by extension and by mime type, taking both from the Word, Excel, Pdf
 * and PowerPoint components. Each of the two static sets is built lazily on its first request
 * under the class lock, then shared by every instance and by DocumentsFilter, which extends this
 * class.
 */
package com.fenlerel.libfilemng.filters;

import androidx.annotation.NonNull;

import com.fenlerel.soldatra.R;
import com.fenlerel.office.Component;

import java.util.Set;

public class DocumentsFilterExcludeIWorksFiles extends FileExtFilter
{
    public static Set<String> officeExts;
    public static Set<String> officeMimes;

    @NonNull
    public static synchronized Set<String> getOfficeExts()
    {
        if (officeExts != null)
        {
            return officeExts;
        }

        // Unions the sets returned by i() of the four components; unionOf skips a null result and
        // returns an unmodifiable set.
        officeExts =
                FileExtFilter.unionOf(
                        Component.Word.i(),
                        Component.Excel.i(),
                        Component.Pdf.i(),
                        Component.PowerPoint.i());

        return officeExts;
    }

    @Override
    public final int getEmptyMessage()
    {
        return R.string.no_document_files;
    }

    @NonNull
    public static synchronized Set<String> getOfficeMimes()
    {
        if (officeMimes != null)
            return officeMimes;

        // Same caching as getOfficeExts, over the j() results.
        officeMimes =
                FileExtFilter.unionOf(
                        Component.Word.j(),
                        Component.Excel.j(),
                        Component.Pdf.j(),
                        Component.PowerPoint.j());

        return officeMimes;
    }

    @NonNull
    @Override
    public synchronized Set<String> getAllowedExts()
    {
        return DocumentsFilterExcludeIWorksFiles.getOfficeExts();
    }

    @NonNull
    @Override
    public final synchronized Set<String> getAllowedMimes()
    {
        return getOfficeMimes();
    }
}
