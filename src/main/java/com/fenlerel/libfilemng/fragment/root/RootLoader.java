/*
 * Builds the root list of locations for the file browser. createResult first gets storage volumes
 * and cloud accounts and passes each, with a shared exceptions set, to
 * args.addIfUnderExcludedRoot. It then appends groups in a fixed order: My Documents, volumes,
 * cloud sign-in or drive entries, accounts and the add-cloud link, FTP and local network, remote
 * shares, then Downloads. Along the way it drops entries the exceptions set covers. Flags on
 * RootFragmentArgs decide which groups appear, and a final pass moves one MsCloud account entry to
 * the front.
 */
package com.fenlerel.libfilemng.fragment.root;

import com.fenlerel.android.BaseApplication;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.accounts.AccountListItem;
import app.filebrowser.AccountsHelper;
import app.helpers.UriUtils;
import app.filelist.search.MsCloudUris;
import app.storage.StoragePathUtils;
import app.utils.ExecutorHolder;
import app.utils.UiUtils;
import app.volumes.StorageVolumes;

import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.BaseDirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileUtils;
import com.fenlerel.soldatra.R;
import filesource.FileEntry;
import com.fenlerel.util.sdenv.StorageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

public class RootLoader extends BaseDirectoryLoader {
    /**
     * Flags and excluded-root checks that decide which groups and entries the root list contains.
     */
    public final RootFragmentArgs args;
    /**
     * One Bundle instance, with xargs-shortcut set to true, is assigned to both shortcut entries.
     * Since they share the same reference, a change to it affects all of them.
     */
    public static final Bundle SHORTCUT_ARGS;

    static {
        // shared extras for the shortcut entries
        SHORTCUT_ARGS=new Bundle();
        SHORTCUT_ARGS.putBoolean("xargs-shortcut",true);
    }

    public RootLoader(RootFragmentArgs args) {
        this.args = args;
    }

    public final boolean isNotMsCloud(Uri uri, boolean excludeUrlFiles) {
        if (!excludeUrlFiles) {
            return false;
        }
        return uri == null || !"mscloud".equals(uri.getAuthority());
    }

    /**
     * A URI counts as covered when it is a sub path of any URI in the exceptions set. For an
     * MsCloud account URI it also counts when args.addIfChildOfExcludedRoot(null) returns true.
     * With an empty set, only that MsCloud check can report coverage.
     */
    public boolean isCoveredBy(Uri uri, @NonNull Set<Uri> exceptions) {
        if (UriOps.isMsCloudAccount(uri)) {
            if (args.addIfChildOfExcludedRoot(null)) {
                return true;
            }
        }
        for (Uri e : exceptions) {
            if (UriUtils.isSubPathOf(e, uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public DirLoadResult createResult(DirLoadParams p) throws Throwable {
        ArrayList<FileEntry> result = new ArrayList<>();
        Set<Uri> exceptions = new HashSet<>();

        // collect the entries under the excluded root
        FileEntry[] volumes = StorageVolumes.getVolumeEntries();
        // Volumes and accounts are both offered to args together with the same set. The checks
        // further down read that set to decide what to leave out.
        for (FileEntry e : volumes) {
            args.addIfUnderExcludedRoot(e, exceptions);
        }

        // The raw cast lets the account list be iterated as FileEntry items here and again in the
        // accounts loop below.
        ArrayList<AccountListItem> accounts = (ArrayList) AccountsHelper.getAccountEntries(true);
        for (FileEntry e : accounts) {
            args.addIfUnderExcludedRoot(e, exceptions);
        }

        if (args.checkSaveOutsideDrive) {
            throw new NullPointerException();
        }

        // My Documents
        Uri myDocuments = args.myDocuments.uri;
        // My Documents is added only when requested, and only if its URI is null or not covered by
        // an exception.
        if (args.includeMyDocuments && (!isCoveredBy(myDocuments, exceptions) || myDocuments == null)) {
            boolean isMsCloudWithoutAuthority = false;
            // A logged-in MsCloud account URI with an empty path is replaced by the account URI
            // built from the user's display name.
            if (UriOps.isMsCloudAccount(myDocuments)
                && BaseApplication.getLoginInstance().isLoggedIn()
                && TextUtils.isEmpty(myDocuments.getPath())) {
                isMsCloudWithoutAuthority = true;
            }
            if (isMsCloudWithoutAuthority) {
                myDocuments = MsCloudUris.accountUri(BaseApplication.getLoginInstance().getDisplayName());
            }

            String title = BaseApplication.get().getString(R.string.my_documents);
            String subTitle = "";
            // The subtitle stays empty for a null URI or an MsCloud account root. For the storage
            // scheme, volume id primary shows the this_device string and any other id shows
            // external_storage. The tree's document path follows, with slashes turned into
            // separators, so primary with Documents/Work gives this_device text + " > Documents >
            // Work".
            if (myDocuments != null && !MsCloudUris.isAccountRoot(myDocuments)) {
                if ("storage".equals(myDocuments.getScheme())) {
                    Uri treeUri = DocumentFileUtils.getDocumentTreeUri(myDocuments);
                    String folderShow = UriOps.getVolumeId(treeUri);
                    if ("primary".equals(folderShow)) {
                        folderShow = BaseApplication.getStringById(R.string.this_device);
                    } else {
                        folderShow = BaseApplication.getStringById(R.string.external_storage);
                    }

                    String folderName = UriOps.getDocumentPath(treeUri);
                    folderName = folderName.replace("/", " > ");
                    subTitle = folderShow + " > " + folderName;
                } else {
                    // For any other scheme, the location names from UriOps are joined into the
                    // subtitle.
                    subTitle = UriUtils.joinLocationNames(UriOps.getLocationInfos(myDocuments));
                }
            }
            BaseEntry myDocs;

            myDocs = new MyDocumentsEntry(title, R.drawable.ic_open, myDocuments, subTitle, R.layout.icon_two_list_item);

            boolean excludeUrlFiles = isNotMsCloud(myDocuments, false);
            myDocs.setPremium(excludeUrlFiles);

            Executor executor = UiUtils.mainExecutor;

            myDocs.xargs=SHORTCUT_ARGS;

            result.add(myDocs);
        }

        for (FileEntry volume : volumes) {
            // Volumes are skipped by exact URI match against the set, unlike the sub path test
            // that isCoveredBy uses.
            if (exceptions.contains(volume.getUri())) {
                continue;
            }
            // In local-only mode, volumes whose path is classed as USB are left out. A volume with
            // an empty path skips the check and is kept.
            if (args.onlyLocal && !TextUtils.isEmpty(volume.getUri().getPath())) {
                StorageType storageType = StoragePathUtils.getStorageType(volume.getUri().getPath());
                if (StorageType.USB == storageType) {
                    continue;
                }
            }

            volume.setViewType(R.layout.icon_two_list_item);
            volume.setPremium(false);
            result.add(volume);
        }

        // The cloud sign-in entry needs a non-local list, or drive treated as local. It also needs
        // drive enabled, the user logged out, and args.addIfChildOfExcludedRoot(exceptions)
        // returning false.
        boolean includeRegularFiles = !args.onlyLocal || args.treatDriveAsLocal;
        if (includeRegularFiles) {
            if (AccountsHelper.isDriveEnabled() && !BaseApplication.getLoginInstance().isLoggedIn() && !args.addIfChildOfExcludedRoot(exceptions)) {
                String name = BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
                Uri msCloudUri = MsCloudUris.accountUri(null);
                String description = BaseApplication.get().getString(R.string.mscloud_description_fc_v2);
                result.add(new SpecialEntry(name, R.drawable.ic_soldatra, msCloudUri, description, R.layout.icon_two_list_item));
            }
        }
        // The drive entry is added only when drive is treated as local. A null entry from
        // AccountsHelper is skipped.
        if (AccountsHelper.isDriveEnabled() && args.treatDriveAsLocal && !args.addIfChildOfExcludedRoot(exceptions)) {
            FileEntry driveEntry = AccountsHelper.getDriveEntry();
            if (driveEntry != null) {
                driveEntry.setViewType(R.layout.icon_two_list_item);
                result.add(driveEntry);
            }
        }
        if (!args.onlyLocal) {
            for (FileEntry cloudAccounts : accounts) {
                // Accounts use the sub path test, so an account lying under any excepted URI is
                // left out.
                if (isCoveredBy(cloudAccounts.getUri(), exceptions)) {
                    continue;
                }
                cloudAccounts.setViewType(R.layout.icon_two_list_item);
                cloudAccounts.setPremium(isNotMsCloud(cloudAccounts.getUri(), false));
                result.add(cloudAccounts);
            }

            // The add-cloud link uses a gray-tinted icon and no description.
            if (args.includeAddCloud) {
                Drawable d = ExecutorHolder.getTintedDrawable(R.drawable.ic_add_cloud_account, Color.GRAY);
                String name = BaseApplication.get().getString(R.string.menu_cloud);
                SpecialEntry linkToMsCloud = new SpecialEntry(name, d, FileEntry.ADD_CLOUD_URI, null, R.layout.icon_two_list_item);
                result.add(linkToMsCloud);
            }
        }

        if (!args.onlyLocal) {
            String ftpName = BaseApplication.get().getString(R.string.menu_ftp);
            SpecialEntry linkToFtp = new SpecialEntry(ftpName, R.drawable.ic_ftp, FileEntry.FTP_URI, null, R.layout.icon_two_list_item, false);
            result.add(linkToFtp);
            // In non-local mode FTP is always listed, while local network is hidden on
            // Chromebooks.
            if (!DeviceUtils.isChromebook()) {
                String name = BaseApplication.get().getString(R.string.local_network);
                SpecialEntry localNetworkEntry = new SpecialEntry(name, R.drawable.ic_local_network, FileEntry.LOCAL_NETWORK_URI, null, R.layout.icon_two_list_item, false);
                result.add(localNetworkEntry);
            }
        }

        if (!args.onlyLocal) {
            // This link appears under the same remote-shares check that RemoteSharesLoader uses
            // for its listing.
            if (VersionCompatibilityUtils.hasRemoteShares()) {
                String name = BaseApplication.get().getString(R.string.remote_shares);
                SpecialEntry remoteSharesEntry = new SpecialEntry(name, R.drawable.ic_remote_shares, FileEntry.REMOTE_SHARES_URI, null, R.layout.icon_two_list_item, false);
                result.add(remoteSharesEntry);
            }
        }

        Executor mainThreadExecutor = UiUtils.mainExecutor;

        Uri downloadsUri = UriUtils.getDownloadsUri();
        FixedPathEntry downloadsEntry = new FixedPathEntry(
            downloadsUri,
            BaseApplication.get().getString(R.string.downloads_folder),
            R.drawable.ic_downloads_grey,
            null,
            R.layout.icon_two_list_item);
        downloadsEntry.setPremium(false);
        downloadsEntry.xargs=SHORTCUT_ARGS;
        // Downloads is added last and shares the shortcut bundle, unless an exception covers its
        // URI.
        if (!isCoveredBy(downloadsEntry.getUri(), exceptions)) {
            result.add(downloadsEntry);
        }

        // make sure mscloud entry is the 1st
        for (int i = 0; i < result.size(); i++) {
            // Entries named with the My Documents title are passed over, so the My Documents
            // shortcut is not the one moved. The first other MsCloud account entry goes to index 0
            // and the rest shift down one, and the break limits this to a single move. For
            // example, [MyDocs, Internal, Cloud] becomes [Cloud, MyDocs, Internal].
            if (UriOps.isMsCloudAccount(result.get(i).getUri()) &&
                !BaseApplication.get().getString(R.string.my_documents).equals(result.get(i).getName())) {
                FileEntry tmp = result.get(i);
                result.remove(i);
                result.add(0, tmp);
                break;
            }
        }

        return new DirLoadResult(result);
    }

}
