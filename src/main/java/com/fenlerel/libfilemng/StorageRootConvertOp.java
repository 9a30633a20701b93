/*
 * A serializable pending operation that opens a storage root URI in the file browser. checkStatus
 * reports the SAF status of that URI, and processEntries navigates to it. It asks to clear the
 * back stack for any non-storage URI and for storage URIs with a resolvable path.
 */
package com.fenlerel.libfilemng;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;

import java.util.concurrent.ExecutorService;

import app.filebrowser.actions.PendingOpFragment;
import app.filemanager.FileVisibility;
import app.filemng.saf.SafFiles;
import app.storage.uri.StorageUriUtils;
import app.util2.DialogUtils;
import navigation.ShortcutNavigator;

public class StorageRootConvertOp extends FolderAndEntriesSafOp {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization it is null and processEntries does nothing.
     */
    public transient FileBrowserActivity fileBrowser;

    public StorageRootConvertOp(Uri rootUri, FileBrowserActivity fileBrowser) {
        this.folder.uri = rootUri;
        this.fileBrowser = fileBrowser;
    }

    /**
     * A storage URI whose path cannot be resolved gives false; any other scheme gives true.
     */
    private static final boolean isPrimaryOrSecondaryStorage(Uri rootUri) {
        if ("storage".equals(rootUri.getScheme())) {
            if (StorageUriUtils.getStoragePath(rootUri) != null) {
                ExecutorService executor = DialogUtils.executor;
                return true;
            }
        } else
            return true;
        return false;
    }

    @Override
    public final void processEntries(PendingOpFragment fragment) {
        if (fileBrowser == null)
            return;

        Bundle opts = new Bundle();
        // clear the back stack for storage roots and for non-storage uris
        if (isPrimaryOrSecondaryStorage(folder.uri)) {
            opts.putBoolean("clearBackStack", true);
        }
        ShortcutNavigator.openUri(fileBrowser, folder.uri, null, opts);
    }

    @Override
    public final SafStatus checkStatus(Activity activity) {
        return SafFiles.getUriSafStatus(folder.uri);
    }
}
