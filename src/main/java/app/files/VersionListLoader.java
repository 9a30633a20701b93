/*
 * Loads every revision of one cloud file as entries for the versions list. It needs a network and
 * a signed-in FilesApi user. It fetches revisions in pages of up to 100, follows the returned
 * cursor until it is null, and converts each revision into a version entry of the file. There are
 * no bookmarks for this list.
 */
package app.files;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.fenlerel.connect.common.files.ListOptions;
import com.fenlerel.connect.common.files.Pager;
import com.fenlerel.connect.common.files.Revision;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.login.LoginFactory;
import com.fenlerel.office.exceptions.NetworkNotAvailableException;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;

import app.cloud.api.CloudCallTask;

import app.network.NetworkUtils;

import files.api.FilesApi;

import filesource.FileEntry;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class VersionListLoader extends DirectoryLoader {
    public Uri fileUri;

    public VersionListLoader(Uri uri) {
        this.fileUri = uri;
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState dirViewState) throws Throwable {
        if (!NetworkUtils.isNetworkOnline()) {
            // An offline device fails here before any account or file lookup.
            throw new NetworkNotAvailableException();
        }
        FilesApi userInfo = LoginFactory.getUserInfo();
        if (userInfo == null) {
            // With no FilesApi user the load yields null instead of a result.
            return null;
        }
        // The first request has no cursor and asks for at most 100 revisions.
        ListOptions listOptions = new ListOptions((String) null, 100);
        List arrayList = new ArrayList();
        FileEntry fileEntry = UriOps.getEntry(this.fileUri, null);
        String fileName = UriOps.getFileName(this.fileUri);
        if (fileEntry != null) {
            do {
                // Each page call runs synchronously and blocks until the server answers.
                Pager pager = (Pager) ((CloudCallTask) (Object) userInfo.listRevisions(fileEntry.getId(), listOptions)).execute();
                for (Revision revision : (List<Revision>) pager.getItems()) {
                    try {
                        arrayList.add((FileEntry) UriOps.accountApi.createMSCloudVersionEntry(fileEntry, revision));
                    } catch (Exception e) {
                        // A failed conversion is rethrown, so the whole load fails and no partial
                        // list is returned.
                        throw e;
                    }
                }
                listOptions.setCursor(pager.getCursor());
            } while (listOptions.getCursor() != null);
            return new DirLoadResult(arrayList);
        }
        // The URI resolved to no entry, so the error carries the file name.
        throw new FileNotFoundException(fileName);
    }

    @Override
    @Nullable
    public final Set<Uri> getBookmarkUris() {
        // Version entries have no bookmarks.
        return null;
    }
}
