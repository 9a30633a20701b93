/*
 * Builds the list of root locations shown by the file browser. loadFromSource first gathers the
 * library and cloud-account entries and lets the fragment arguments collect URIs to exclude. It
 * then appends, in order: My Documents; library entries; a cloud sign-in entry or the current
 * cloud account; the other cloud accounts and an add-cloud entry; FTP; local network; remote
 * shares; and Downloads. Most of these depend on the onlyLocal, treatDriveAsLocal and include
 * flags and on the exclusion set. Finally, the first cloud entry that is not My Documents moves to
 * the top.
 */
package filemng.root;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.root.RootFragmentArgs;
import com.fenlerel.soldatra.R;
import com.fenlerel.util.sdenv.StorageType;

import app.accounts.CloudHelper;
import app.analytics2.AnalyticsHelper;
import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import app.entries.PurchaseUtils;
import app.storage.uri.StorageUriUtils;
import app.util.UriUtils;
import app.util2.AppUtils;

import accounts.CloudUris;

import filesource.FileEntry;

import storage.StorageVolumeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class RootEntryLoader extends DirectoryLoader {
    /**
     * Extras that mark an entry as a shortcut; My Documents and Downloads receive this same Bundle
     * instance, so a change made through one entry shows on both.
     */
    public static final Bundle shortcutBundle = new Bundle();
    static {
        shortcutBundle.putBoolean("xargs-shortcut", true);
    }

    /**
     * Fragment arguments that choose which entries appear and that collect the URIs to exclude;
     * they are read on every load.
     */
    public final RootFragmentArgs args;

    public RootEntryLoader(@NonNull RootFragmentArgs args) {
        this.args = args;
    }

    /**
     * For a cloud URI, a true result from collectCurrentEntry(null) counts as excluded without
     * looking at the set. Otherwise the URI is excluded when UriUtils.isSameOrSubPath relates it
     * to any URI in the set, and an empty set gives false.
     */
    public final boolean isInSet(Uri uri, @NonNull Set<Uri> set) {
        if (UriOps.isMsCloudUri(uri) && args.collectCurrentEntry(null)) {
            return true;
        } else {
            for (Uri itUri : set) {
                if (UriUtils.isSameOrSubPath(itUri, uri))
                    return true;
            }
        }

        return false;
    }

    @Override
    public final DirLoadResult loadFromSource(DirViewState viewState) throws Throwable {
        ArrayList<FileEntry> list = new ArrayList<>();

        // Filled through collectChildOfExcludedRoot for every library and cloud entry. Library
        // entries are later skipped on an exact match, other entries through isInSet.
        Set<Uri> excludeUris = new HashSet<>();
        FileEntry[] libraryEntries = AnalyticsHelper.getLibraryEntries();
        for (FileEntry e : libraryEntries) {
            args.collectChildOfExcludedRoot(e, excludeUris);
        }
        ArrayList<FileEntry> cloudEntries = (ArrayList<FileEntry>) CloudHelper.getAccounts();
        for (FileEntry e : cloudEntries) {
            args.collectChildOfExcludedRoot(e, excludeUris);
        }

        if (args.checkSaveOutsideDrive) {
            throw null;
        }

        final Uri myDocumentsUri = args.myDocuments.uri;
        // My Documents is skipped only when its URI is non-null and isInSet reports it as
        // excluded.
        if (args.includeMyDocuments && !(isInSet(myDocumentsUri, excludeUris) && myDocumentsUri != null)) {
            // A cloud My Documents URI with an empty path is replaced by the account URI built
            // from the signed-in user's id; otherwise the configured URI is kept.
            final boolean useAccountRoot = UriOps.isMsCloudUri(myDocumentsUri) &&
                    BaseApplication.getLoginInstance().isLoggedIn() &&
                    TextUtils.isEmpty(myDocumentsUri.getPath());

            Uri uri = (useAccountRoot) ? CloudUris.buildAccountUri(BaseApplication.getLoginInstance().getUserId()) : myDocumentsUri;

            String storageSubtitle;
            // A null or root cloud URI gets an empty subtitle. A storage URI gets the volume label
            // plus the document sub-path with slashes turned into " > ", so sub-path Docs/Work on
            // the primary volume becomes the this_device label followed by " > Docs > Work". Other
            // schemes join the location names.
            if (uri != null && !CloudUris.isRootUri(uri)) {
                if ("storage".equals(uri.getScheme())) {
                    final Uri storageFileUri = StorageUriUtils.getStorageFileUri(uri);
                    String volumeId = UriOps.getVolumeId(storageFileUri);
                    // Any volume id other than primary is labelled as external storage.
                    String volume = "primary".equals(volumeId) ?
                            BaseApplication.getStringById(R.string.this_device) :
                            BaseApplication.getStringById(R.string.external_storage);
                    String subpath = UriOps.getDocumentSubpath(storageFileUri).replace("/", " > ");
                    storageSubtitle = volume + " > " + subpath;
                } else {
                    storageSubtitle = UriUtils.joinLocationNames(UriOps.getLocationInfo(uri));
                }
            } else {
                storageSubtitle = "";
            }

            String name = BaseApplication.get().getString(R.string.my_documents);
            MyDocumentsEntry e = new MyDocumentsEntry(name, uri, storageSubtitle);
            e.setSelected(false);
            e.xargs = shortcutBundle;
            list.add(e);
        }

        for (FileEntry e : libraryEntries) {
            // Library entries are dropped only on an exact URI match in the exclusion set; with
            // onlyLocal, entries whose path is on USB storage are skipped as well.
            if (!excludeUris.contains(e.getUri())) {
                if (args.onlyLocal && !TextUtils.isEmpty(e.getUri().getPath())
                        && StorageType.USB == StorageVolumeManager.getStorageTypeOfPath(e.getUri().getPath()))
                    continue;

                e.setViewType(R.layout.icon_two_list_item);
                e.setSelected(false);
                list.add(e);
            }
        }
        // The sign-in entry is added only when cloud is supported, the user is not logged in, the
        // listing is not local-only or drive counts as local, and collectCurrentEntry(excludeUris)
        // returns false.
        if ((!args.onlyLocal || args.treatDriveAsLocal) && CloudHelper.isOfficeSuiteSupported()) {
            if (!BaseApplication.getLoginInstance().isLoggedIn()) {
                if (!args.collectCurrentEntry(excludeUris)) {

                    String name = BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
                    final Uri uri = CloudUris.buildAccountUri(null);
                    String desc = BaseApplication.get().getString(R.string.mscloud_description_fc_v2);
                    list.add(new SpecialEntry(name, R.drawable.ic_soldatra, uri, desc, R.layout.icon_two_list_item));
                }
            }
        }
        if (CloudHelper.isOfficeSuiteSupported()) {
            // With treatDriveAsLocal, the current cloud account is listed here under the same
            // collectCurrentEntry check; a null account adds nothing.
            if (args.treatDriveAsLocal) {
                if (!args.collectCurrentEntry(excludeUris)) {
                    FileEntry e = CloudHelper.getCurrentCloudAccount();
                    if (e != null) {
                        e.setViewType(R.layout.icon_two_list_item);
                        list.add(e);
                    }
                }
            }
        }

        if (!args.onlyLocal) {
            // Cloud accounts are filtered with isInSet, so a path relation to an excluded URI is
            // enough to drop one, whereas library entries need an exact match.
            for (FileEntry e : cloudEntries) {
                if (isInSet(e.getUri(), excludeUris)) continue;
                e.setViewType(R.layout.icon_two_list_item);
                e.getUri();
                e.setSelected(false);
                list.add(e);
            }
            if (args.includeAddCloud) {
                Drawable drawable = app.util2.DialogUtils.getDrawable(BaseApplication.get(), R.drawable.ic_add_cloud_account);
                // mutate gives this drawable its own state, so the grey SRC_IN tint does not reach
                // other users of the same drawable resource.
                drawable.mutate().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);
                String name = BaseApplication.get().getString(R.string.menu_cloud);
                list.add(new SpecialEntry(name, drawable, FileEntry.ADD_CLOUD_URI));
            }
        }

        if (!args.onlyLocal) {
            PurchaseUtils.ensureAppContext();
            String name = BaseApplication.get().getString(R.string.menu_ftp);
            list.add(new SpecialEntry(name, R.drawable.ic_ftp, FileEntry.ftpUri, null, R.layout.icon_two_list_item, false));
            // The local network entry is not offered on Chromebooks, while FTP is.
            if (!DeviceUtils.isChromebook()) {
                String name2 = BaseApplication.get().getString(R.string.local_network);
                list.add(new SpecialEntry(name2, R.drawable.ic_local_network, FileEntry.smbUri, null, R.layout.icon_two_list_item, false));
            }
        }

        if (!args.onlyLocal) {
            if (VersionCompatibilityUtils.isRemoteSharesAvailable()) {
                String name = BaseApplication.get().getString(R.string.remote_shares);
                list.add(new SpecialEntry(name, R.drawable.ic_remote_shares, FileEntry.rsharesUri, null, R.layout.icon_two_list_item, false));
            }
        }

        // Downloads is added even in local-only mode, and is left out only when isInSet excludes
        // it.
        PurchaseUtils.ensureAppContext();
        Uri downloadsUri = UriUtils.getDownloadsFolderUri();
        String name = BaseApplication.get().getString(R.string.downloads_folder);
        FixedPathEntry downloadsEntry = new FixedPathEntry(downloadsUri, name, R.drawable.ic_downloads_grey, null, R.layout.icon_two_list_item);
        downloadsEntry.setSelected(false);
        downloadsEntry.xargs = shortcutBundle;

        if (!isInSet(downloadsEntry.getUri(), excludeUris)) {
            list.add(downloadsEntry);
        }

        // move the first cloud entry that is not My Documents to position 0
        for (int pos = 0; pos < list.size(); pos++) {
            // An entry counts as My Documents when its display name equals that string, and only
            // the first other cloud entry moves: [My Documents, Downloads, AccountA] with AccountA
            // on the cloud becomes [AccountA, My Documents, Downloads].
            if (UriOps.isMsCloudUri(list.get(pos).getUri()) && !BaseApplication.get().getString(R.string.my_documents).equals((list.get(pos)).getName())) {
                FileEntry entry = list.get(pos);
                // Removing and then inserting at 0 shifts the earlier entries down by one; the
                // break ensures that only one entry is moved.
                list.remove(pos);
                list.add(0, entry);
                break;
            }
        }

        return new DirLoadResult(list);
    }
}
