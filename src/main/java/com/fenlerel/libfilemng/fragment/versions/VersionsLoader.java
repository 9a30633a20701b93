/*
 * Builds the version list of one file for the versions screen. It resolves the file entry behind
 * folderUri, then pages through the connect API's revision listing and turns each Revision into a
 * FileEntry. Paging repeats until the pager gives back a null cursor, and all entries are returned
 * together in one DirLoadResult.
 */
package com.fenlerel.libfilemng.fragment.versions;

import android.net.Uri;

import androidx.annotation.Nullable;

import app.connect.ConnectApi;
import app.util.NetworkUtils;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.client.common.BlockingApiCall;
import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.login.LoginHelper;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;
import filesource.FileEntry;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Set;

public class VersionsLoader extends BaseDirectoryLoader {

    /**
     * Despite its name, this Uri points at the file whose revisions are listed.
     */
    public Uri folderUri;

    public VersionsLoader(Uri folderUri) {
        this.folderUri = folderUri;
    }

    @Override
    public DirLoadResult createResult(DirLoadParams dirLoadParams) throws Throwable {
        // Offline loads fail with an exception instead of producing an empty list.
        if (!NetworkUtils.isConnected()) {
            throw new NetworkNotAvailableException();
        }

        ConnectApi connectAPI = LoginHelper.getCurrentAccount();
        if (connectAPI == null) {
            return null;
        }
        // The first request has a null cursor and a page size of 100; this same options object
        // carries each later cursor.
        ListOptions options = new ListOptions(null, 100);


        ArrayList<FileEntry> revisions = new ArrayList<>();
        FileEntry fileEntry = UriOps.resolveEntry(folderUri, null);
        // The name is read before the null check so the FileNotFoundException can carry it.
        String fileName = UriOps.getFileNameFromUri(folderUri);
        if (fileEntry == null) {
            throw new FileNotFoundException(fileName);
        }

        do {
            // Each call blocks until its page arrives; if every page holds 100 items, 250
            // revisions take three calls.
            Pager<Revision> pager = (Pager<Revision>) ((BlockingApiCall) connectAPI.listRevisions(fileEntry.getFileId(), options)).getResult();

            for (Revision revision : pager.getItems()) {
                try {
                    FileEntry versionEntry = (FileEntry) UriOps.accountOps.createMSCloudVersionEntry(fileEntry, revision);
                    revisions.add(versionEntry);
                } catch (Exception ex) {
                    boolean debug = Debug.enabled;
                    // Any conversion failure is rethrown and aborts the whole load, so no partial
                    // list is returned.
                    throw ex;
                }
            }

            options.setCursor(pager.getCursor());
        } while (options.getCursor() != null);

        return new DirLoadResult(revisions);
    }

    @Override
    @Nullable
    public Set<Uri> getBookmarkedUris() {
        // Version entries are never reported as bookmarked.
        return null;
    }
}
