/*
 * Builds the entries of the file browser's root screen in a fixed order: My Documents, storage
 * volumes, a cloud sign-up or current-account item, cloud accounts with an add-cloud item, FTP,
 * local network, remote shares, and Downloads. Storage volumes and cloud accounts are first passed
 * to rootArgs, which gathers URIs to hide into one shared set, and later sections test their
 * entries against that set. The onlyLocal and treatDriveAsLocal flags in rootArgs decide which
 * cloud and network items appear. A final pass moves one account entry to the top.
 */
package com.fenlerel.libfilemng.fragment.root;

import com.fenlerel.android.BaseApplication;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.about.FileActions;
import app.accounts.AccountFile;
import app.ui.util.FileSaveTracker;

import com.fenlerel.android.ui.DeviceUtils;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.entry.FixedPathEntry;
import com.fenlerel.libfilemng.entry.MyDocumentsEntry;
import com.fenlerel.libfilemng.entry.SpecialEntry;
import com.fenlerel.libfilemng.fragment.base.DirListerBase;
import com.fenlerel.libfilemng.fragment.base.DirLoadRequest;
import com.fenlerel.libfilemng.fragment.base.DirListing;
import com.fenlerel.libfilemng.fragment.documentfile.DocumentFileUris;
import com.fenlerel.libfilemng.FileEntryUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.filesList.ListEntry;
import com.fenlerel.util.sdenv.StorageType;

import storage.StorageEntries;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import cloud.CloudUris;

import mount.StoragePathUtils;

import app.util2.AppUtils;
import common.ExecutorHolder;

public class RootLister extends DirListerBase
{
    /**
     * Caller-supplied options read on every load; isExcluded also consults them for account URIs.
     */
    public final RootFragmentArgs rootArgs;

    public RootLister(RootFragmentArgs rootArgs)
    {
        this.rootArgs = rootArgs;
    }

    @Override
    public DirListing load(DirLoadRequest dirLoadRequest) throws Throwable
    {
        ArrayList<ListEntry> dirEntries = new ArrayList<>();

        // Filled before any entry is built, so every section below tests against the complete set.
        Set<Uri> excludedPaths = new HashSet<>();

        ListEntry[] storageEntries = StorageEntries.getStorageEntries();
        for (ListEntry storage : storageEntries) {
            rootArgs.collectChildOfExcludedRoot(storage, excludedPaths);
        }

        // Fetched once and used both for collecting exclusions and for the Clouds section, so both
        // work from the same account list.
        List<AccountFile> cloudAccounts = FileActions.listCloudAccounts(true);

        for (AccountFile cloudAccount : cloudAccounts) {
            rootArgs.collectChildOfExcludedRoot(cloudAccount, excludedPaths);
        }

        if (rootArgs.checkSaveOutsideDrive)
        {
            throw new NullPointerException();
        }

        //My Documents
        Uri myDocsUri = rootArgs.myDocuments.uri;

        // The entry needs includeMyDocuments, and then either a URI that is not excluded or no URI
        // at all; a null URI keeps the entry whatever isExcluded reports.
        if ((rootArgs.includeMyDocuments && (!isExcluded(myDocsUri, excludedPaths) || myDocsUri == null))) {
            // an empty account uri goes straight to the logged-in user's cloud
            boolean redirectToCloudUser = FileEntryUtils.isAccountUri(myDocsUri) && BaseApplication.getLoginInstance().isLoggedIn() &&
                    TextUtils.isEmpty(myDocsUri.getPath());
            if (redirectToCloudUser) {
                com.fenlerel.login.ILogin login = BaseApplication.getLoginInstance();
                // The URI is swapped before the description is worked out, so the description and
                // the entry both use the user's cloud URI.
                myDocsUri = CloudUris.forUserId(login.getUserId());
            }

            String description = "";
            // No description for a null or cloud-root URI, a volume breadcrumb for storage-scheme
            // URIs, and the tracker's path text for anything else.
            if (myDocsUri == null || CloudUris.isRootUri(myDocsUri)) {
                description = "";
            } else if ("storage".equals(myDocsUri.getScheme())) {
                Uri storageUri = myDocsUri;
                Uri docUri = DocumentFileUris.toDocumentUri(storageUri);
                String volumeId = FileEntryUtils.getVolumeId(docUri);
                String volumeTitle;
                // Volume id "primary" maps to the this-device title; any other id maps to the
                // external-storage title.
                if ("primary".equals(volumeId)) {
                    volumeTitle = BaseApplication.getStringById(R.string.this_device);
                } else {
                    volumeTitle = BaseApplication.getStringById(R.string.external_storage);
                }
                String path = FileEntryUtils.getStoragePath(docUri);
                // Example: volume primary with storage path Documents/Work gives the this-device
                // title followed by " > Documents > Work".
                path = path.replace("/", " > ");
                description = volumeTitle + " > " + path;
            } else {
                String path = FileEntryUtils.getPathString(myDocsUri);
                description = FileSaveTracker.getPathDescription(path);
            }

            String name = BaseApplication.get().getString(R.string.my_documents);
            BaseEntry myDocs = new MyDocumentsEntry(
                    name,
                    R.drawable.ic_open,
                    myDocsUri,
                    description,
                    R.layout.icon_two_list_item
            );

            // With a false default, isDeletable returns false, so My Documents is not marked
            // deletable.
            myDocs.setDeletable(isDeletable(myDocsUri, false));

            Executor executor = ExecutorHolder.EXECUTOR;
            // Marks the entry as a shortcut through the shared SHORTCUT_ARGS bundle.
            myDocs.xargs = SHORTCUT_ARGS;

            dirEntries.add(myDocs);
        }

        //Phone Storage
        for (ListEntry storageEntry : storageEntries) {
            // Volumes are matched by exact URI here, whereas isExcluded also hides URIs that lie
            // inside an excluded root.
            if (!excludedPaths.contains(storageEntry.getUri())) {
                // With onlyLocal set, volumes typed as USB are dropped; a volume with an empty
                // path is kept without a type lookup.
                if (!rootArgs.onlyLocal || TextUtils.isEmpty(storageEntry.getUri().getPath()) ||
                        StorageType.USB != StoragePathUtils.getStorageType(storageEntry.getUri().getPath())) {
                    storageEntry.setViewType(R.layout.icon_two_list_item);
                    storageEntry.setDeletable(false);
                    dirEntries.add(storageEntry);
                }
            }
        }

        //Intro: create Cloud storage
        if (!rootArgs.onlyLocal || rootArgs.treatDriveAsLocal) {
            // The sign-up entry needs the chat feature on, no logged-in user, and
            // collectCurrentEntry returning false for the exclusion set; its URI is built from a
            // null user id.
            if (FileActions.isChatEnabledForOffice() && !BaseApplication.getLoginInstance().isLoggedIn()
                    && !rootArgs.collectCurrentEntry(excludedPaths)) {
                String name = BaseApplication.get().getString(R.string.fenlerel_cloud_title_new);
                ConcurrentHashMap<String, Uri> uriMap = FileEntryUtils.URI_MAP;
                Uri uri = CloudUris.forUserId(null);
                String description = BaseApplication.get().getString(R.string.mscloud_description_fc_v2);
                int res = R.drawable.ic_soldatra;
                dirEntries.add(new SpecialEntry(name, res, uri, description, R.layout.icon_two_list_item));
            }
        }

        // When the drive is treated as local, the current cloud account is listed here instead,
        // provided collectCurrentEntry returns false; a null account adds nothing.
        if (FileActions.isChatEnabledForOffice() && rootArgs.treatDriveAsLocal) {
            if (!rootArgs.collectCurrentEntry(excludedPaths)) {
                ListEntry currentCloudAccount = FileActions.getCurrentCloudAccount();
                if(currentCloudAccount != null) {
                    currentCloudAccount.setViewType(R.layout.icon_two_list_item);
                    dirEntries.add(currentCloudAccount);
                }
            }
        }


        if (!rootArgs.onlyLocal) {
            //Clouds
            for (ListEntry cloudAccount : cloudAccounts) {
                // Uses isExcluded, so an account under an excluded root is skipped, and every
                // account URI is skipped when collectCurrentEntry(null) is true.
                if (isExcluded(cloudAccount.getUri(), excludedPaths)) {
                    continue;
                }
                cloudAccount.setViewType(R.layout.icon_two_list_item);
                cloudAccount.setDeletable(isDeletable(cloudAccount.getUri(), false));
                dirEntries.add(cloudAccount);
            }

            //Add Cloud
            if (rootArgs.includeAddCloud) {
                // The add-cloud icon is tinted gray, and the entry has no description.
                Drawable drawableCloud = AppUtils.getTintedDrawable(R.drawable.ic_add_cloud_account, Color.GRAY);
                String name = BaseApplication.get().getString(R.string.menu_cloud);
                Uri uri = ListEntry.CLOUD;

                SpecialEntry specialEntry = new SpecialEntry(name, drawableCloud, uri, null, R.layout.icon_two_list_item);
                dirEntries.add(specialEntry);
            }
        }

        if (!rootArgs.onlyLocal) {
            //FTP
            {
                String name = BaseApplication.get().getString(R.string.menu_ftp);
                Uri uri = ListEntry.FTP;

                SpecialEntry ftpEntry = new SpecialEntry(
                        name,
                        R.drawable.ic_ftp,
                        uri,
                        null,
                        R.layout.icon_two_list_item,
                        false // isDeletable
                );

                dirEntries.add(ftpEntry);
            }

            // Local network is left out on Chromebooks.
            if (!DeviceUtils.isChromebook()) {
                //Local Network
                String name = BaseApplication.get().getString(R.string.local_network);
                Uri localNetUri = ListEntry.LOCAL_NETWORK;
                SpecialEntry localNetEntry = new SpecialEntry(name, R.drawable.ic_local_network,
                        localNetUri, null, R.layout.icon_two_list_item, false);
                dirEntries.add(localNetEntry);
            }
        }

        if (!rootArgs.onlyLocal) {
            if (VersionCompatibilityUtils.isRemoteSharesSupported()) {
                String name = BaseApplication.get().getString(R.string.remote_shares);
                Uri localNetUri = ListEntry.REMOTE_SHARES;
                SpecialEntry localNetEntry = new SpecialEntry(name, R.drawable.ic_remote_shares,
                        localNetUri, null, R.layout.icon_two_list_item, false);
                dirEntries.add(localNetEntry);
            }
        }

        {
            Executor executor = ExecutorHolder.EXECUTOR;
            //Downloads
            FixedPathEntry downloads = new FixedPathEntry(FileSaveTracker.getDownloadsUri(),
                    BaseApplication.get().getString(R.string.downloads_folder),
                    R.drawable.ic_downloads_grey, null, R.layout.icon_two_list_item);

            downloads.setDeletable(false);
            downloads.xargs = SHORTCUT_ARGS;

            // Downloads is built first but only added when its URI is not inside an excluded root.
            if (!isExcluded(downloads.getUri(), excludedPaths)) {
                dirEntries.add(downloads);
            }
        }

        // move the first account entry other than My Documents to the top
        for(int i =0;i<dirEntries.size();i++){
            // My Documents is recognised by comparing the display name with the my_documents
            // string, so any account entry with that name stays in place; if no entry qualifies,
            // the order is unchanged.
            if(FileEntryUtils.isAccountUri(dirEntries.get(i).getUri()) &&
                    !BaseApplication.get().getString(R.string.my_documents).equals(dirEntries.get(i).getName())){
                ListEntry entry = dirEntries.get(i);
                dirEntries.remove(i);
                dirEntries.add(0, entry);
                // Stops after one move, so later account entries keep their relative positions.
                break;
            }
        }

        return new DirListing(dirEntries);
    }

    /**
     * One Bundle shared by every shortcut entry across all loads: entries hold this same object,
     * so changing it affects all of them.
     */
    public static final Bundle SHORTCUT_ARGS = new Bundle();
    static {
        SHORTCUT_ARGS.putBoolean("xargs-shortcut", true);
    }

    /**
     * Returns true only when defValue is true and the URI's authority is not "mscloud". A false
     * default returns false at once, and a null URI with a true default yields true.
     */
    public final boolean isDeletable(Uri uri, boolean defValue) {
        boolean ret = defValue;
        if (!ret) {
            return false;
        }

        if (uri != null && "mscloud".equals(uri.getAuthority())) {
            return false;
        }

        return true;
    }

    /**
     * An account URI is excluded outright when rootArgs.collectCurrentEntry(null) is true;
     * otherwise a URI is excluded if FileSaveTracker.isUriInside places it inside any collected
     * root. An empty set excludes nothing beyond that account rule.
     */
    public boolean isExcluded(Uri uri, @NonNull Set<Uri> excludedPaths) {
        if(FileEntryUtils.isAccountUri(uri) && rootArgs.collectCurrentEntry(null)) {
            return true;
        }

        for (Uri excluded : excludedPaths) {
            if (FileSaveTracker.isUriInside(excluded, uri)) {
                return true;
            }
        }

        return false;
    }
}
