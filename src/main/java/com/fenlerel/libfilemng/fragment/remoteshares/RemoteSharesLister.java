/*
 * Lists the remote-shares root folder as a flat listing. When the platform reports remote shares
 * as supported, each child of the shares path becomes a FileListEntry; otherwise the listing comes
 * back empty.
 */
package com.fenlerel.libfilemng.fragment.remoteshares;

import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.base.DirListerBase;
import com.fenlerel.libfilemng.fragment.base.DirLoadRequest;
import com.fenlerel.libfilemng.fragment.base.DirListing;
import com.fenlerel.office.filesList.ListEntry;

import java.io.File;
import java.util.ArrayList;

public class RemoteSharesLister extends DirListerBase
{
    @Override
    public DirListing load(DirLoadRequest dirLoadRequest) throws Throwable
    {
        ArrayList<ListEntry> entries = new ArrayList<>();
        if (VersionCompatibilityUtils.isRemoteSharesSupported())
        {
            final String remoteShareRootFolder = VersionCompatibilityUtils.getSharesInfo().getPath();
            File[] files = new File(remoteShareRootFolder).listFiles();
            // listFiles returns null when the path is not a readable directory, and the listing
            // then stays empty instead of failing.
            if (files != null)
                for (int i = 0; i < files.length; i++)
                    entries.add(new FileListEntry(files[i], true));
        }
        return new DirListing(entries);
    }
}
