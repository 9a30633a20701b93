/*
 * Extract flavour of a paste task that first lists every entry of the source archive into the
 * shared source list and then runs the normal paste. A ZipException while listing is reported as
 * an archive password error toast, and the paste is then skipped.
 */
package com.fenlerel.libfilemng.copypaste;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.R;
import com.fenlerel.libfilemng.UriOps;
import filesource.FileEntry;

import java.util.zip.ZipException;

public final class ExtractPasteTask extends PasteTask
{
    public ExtractPasteTask(PasteArgs pasteArgs)
    {
        super(pasteArgs);
    }

    @Override
    public final String getOperationName()
    {
        return "extract";
    }

    @Override
    public final void pasteItems() throws Throwable
    {
        PasteStack st = pasteState;
        try
        {
            // Each entry's URI is appended to the stack's sourceUris, so the inherited paste sees
            // the archive contents as its sources.
            for (FileEntry e : UriOps.enumFolder(st.sourceUri, true, null))
                st.sourceUris.add(e.getUri());
        }
        catch (ZipException ex)
        {
            BaseApplication.showLongToast(R.string.archive_password_error);
            return;
        }
        super.pasteItems();
    }
}
