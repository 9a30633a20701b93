/*
 * Handles taps in one of two ways, chosen at construction. With isVault set, it opens the entry's
 * containing folder, passing a file uri as the source folder only when the entry uses the storage
 * scheme and its file is readable. Otherwise it requests vault access, and VaultCallback decides
 * what to show.
 */
package app.browser.vault;

import android.net.Uri;
import android.view.View;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.vault.Vault;
import app.storage.uri.StorageUriUtils;
import filesource.FileEntry;

import java.io.File;

public final class VaultClickListener implements View.OnClickListener {

    public final BrivaRia fragment;
    public final boolean isVault;
    public final FileEntry entry;

    public VaultClickListener(BrivaRia fragment, boolean isVault, FileEntry entry) {
        this.fragment = fragment;
        this.isVault = isVault;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        BrivaRia fragment = this.fragment;
        boolean isVault = this.isVault;
        FileEntry entry = this.entry;

        if (isVault) {
            if (!Debug.assertNot(entry == null)) {

                String scheme = entry.getUri().getScheme();
                // Stays null for other schemes or unreadable files, and openContainingFolder
                // receives it that way.
                Uri srcDir = null;
                if ("storage".equals(scheme)) {
                    String path = StorageUriUtils.getStoragePath(entry.getUri());


                    if (path == null) {
                        Debug.assertNowWith("empty path " + null);
                        return;
                    }
                    File file = new File(path);
                    if (file.canRead()) {
                        srcDir = Uri.fromFile(file);
                    }
                }

                fragment.openContainingFolder(entry, srcDir);
            }
        } else {
            // Write-storage permission is expected to be granted already at this point.
            Debug.checkAssert(BaseApplication.hasWriteStoragePermission());
            Vault.requestAccess(fragment.getActivity(),
                    new VaultCallback(fragment));
        }
    }
}
