/*
 * Browses local folders addressed by "file" or "storage" URIs, vault folders included.
 * LocalDirLoadTask lists the folder, and each load or refresh also runs a check that asks for
 * write-storage permission when it is missing. Creating a folder goes through NewFolderOp once
 * access is requested from the hosting PendingOpFragment. The op makes the directory, notifies the
 * media store and refreshes the list to the new folder. buildLocationList takes the breadcrumb
 * root from the vault location, a special root path or the known storage entries, then adds one
 * crumb per path segment. Between onResume and onPause the fragment listens for volume changes and
 * returns to the root when its folder's volume is gone.
 */
package com.fenlerel.libfilemng.fragment.local;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.documentfile.provider.DocumentFile;

import app.filebrowser.actions.PendingOpFragment;
import app.filebrowser.actions.StoragePermissionDialog;

import com.android.billingclient.api.f0_2;
import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.entry.FileListEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.safpermrequest.FolderAndEntriesSafOp;
import com.fenlerel.libfilemng.vault.Vault;
import com.fenlerel.libfilemng.vault.VaultUtils;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import crashreport.ErrorDialogs;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import app.files.local.LocalDirLoadTask;
import app.files.local.LocalRefreshListener;

import locations.StorageLocations;

import navigation.FabMenuHost;
import navigation.ListPosition;

import app.storage.uri.StorageUriUtils;

import storage.StorageVolumeManager;
import storage.VolumeListener;

public class LocalBrivaRia extends BrivaRia implements VolumeListener, FabMenuHost {
    public static final int DEFAULT_FLAGS;
    /**
     * Posted from createDirLoader and run directly from setRefreshing, so it may run many times.
     * It does nothing once the fragment is detached or the permission is already held. Otherwise
     * it calls f0_2.a with the activity, a StoragePermissionDialog factory and a
     * LocalRefreshListener for this fragment.
     */
    public final Runnable permissionRequester = new Runnable() {
        @Override
        public final void run() {
            if (LocalBrivaRia.this.isAdded() && !BaseApplication.hasWriteStoragePermission()) {
                f0_2.a(LocalBrivaRia.this.requireActivity(),
                        StoragePermissionDialog::new, new LocalRefreshListener(LocalBrivaRia.this));
            }
        }
    };

    @VisibleForTesting(otherwise = 3)
    public static class NewFolderOp extends FolderAndEntriesSafOp {
        private static final long serialVersionUID = 913520341709667658L;
        private String _name;
        @Nullable
        private final File vaultParentDir;
        private final File newFolderFile;
        public transient BrivaRia fragment;

        /**
         * The folder URI is fixed at construction, and newFolderFile joins that URI's path with
         * the name. This is the target used for "file" URIs and for the media-store notice.
         */
        public NewFolderOp(String str, BrivaRia brivaRia) {
            this._name = str;
            this.fragment = brivaRia;
            this.folder.uri = brivaRia.getFolderUri();
            this.vaultParentDir = null;
            this.newFolderFile = new File(this.folder.uri.getPath(), this._name);
        }

        @Override
        public final void processEntries(PendingOpFragment pendingOpFragment) {
            String scheme = this.folder.uri.getScheme();
            // Work proceeds only for a LocalBrivaRia whose folder uses the "file" or "storage"
            // scheme.
            if ((this.fragment instanceof LocalBrivaRia) && Debug.checkAssert("file".equals(scheme) || "storage".equals(scheme))) {
                BrivaRia brivaRia = (LocalBrivaRia) this.fragment;
                boolean mkdir;
                try {
                    if ("storage".equals(scheme)) {
                        if (this.vaultParentDir == null) {
                            // For "storage" URIs the child is looked up first so that a clash
                            // raises FileAlreadyExistsException. A null result from
                            // createDirectory counts as failure.
                            DocumentFile documentFile = StorageUriUtils.getDocumentFile(this.folder.uri, null);
                            DocumentFile documentFile2 = StorageUriUtils.getDocumentFile(this.folder.uri, this._name);
                            if (documentFile2.exists()) {
                                throw new FileAlreadyExistsException(documentFile2.isDirectory());
                            }
                            mkdir = documentFile.createDirectory(this._name) != null;
                        } else {
                            DocumentFile documentFile3 = StorageUriUtils.getDocumentFile(this.folder.uri, Vault.getEncodedName(this._name));
                            if (documentFile3.exists()) {
                                throw new FileAlreadyExistsException(documentFile3.isDirectory());
                            }
                            mkdir = Vault.addFile(this.vaultParentDir, this._name) != null;
                        }
                    } else if (this.newFolderFile.exists()) {
                        FileAlreadyExistsException alreadyExists = new FileAlreadyExistsException(this.newFolderFile.isDirectory());
                        if (this.vaultParentDir == null) {
                            alreadyExists.setFileName(this.newFolderFile.getPath());
                        } else {
                            alreadyExists.setFileName(this._name);
                        }
                        throw alreadyExists;
                    } else {
                        File vaultParentDir2 = this.vaultParentDir;
                        if (vaultParentDir2 == null) {
                            // File.mkdir returns false instead of throwing when the directory
                            // cannot be made. The check below turns that into a Message.
                            mkdir = this.newFolderFile.mkdir();
                        } else {
                            mkdir = Vault.addFile(vaultParentDir2, this._name) != null;
                        }
                    }
                    if (!mkdir) {
                        throw new Message(BaseApplication.getStringWithArgs(R.string.cannot_create_folder, this._name), false);
                    }
                    // The media store is told about the new path before the list is refreshed and
                    // positioned at the new folder's URI.
                    UriOps.notifyMediaStore(this.newFolderFile);
                    Uri uri2 = new FileListEntry(this.newFolderFile).getUri();
                    int i = LocalBrivaRia.DEFAULT_FLAGS;
                    brivaRia.refreshToUri(null, uri2);
                } catch (Throwable th) {
                    ErrorDialogs.showError(pendingOpFragment, th, null);
                }
            }
        }
    }

    static {
        DEFAULT_FLAGS = 0;
        Debug.checkAssert(true);
    }

    @NonNull
    @Override
    public List<LocationInfo> getLocationInfos() {
        return buildLocationList(getFolderUri());
    }

    @Override
    public final int getEmptyTitleRes() {
        // A positive resource ID from the view delegate wins. Zero or a negative value falls back
        // to the generic empty-folder text.
        int count = viewDelegate.getEmptyMessageRes();
        return count <= 0 ? R.string.empty_folder : count;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        String path = getFolderUri().getPath();
        // The permission check is posted, not run here, so it happens later on the main thread.
        // The loader reads the folder as a plain File built from the URI path.
        BaseApplication.mainHandler.post(this.permissionRequester);
        return new LocalDirLoadTask(new File(path), this);
    }

    @Override
    public final void createFolder(String name) {
        // Access is requested before the op runs. The activity must be a PendingOpFragment, or the
        // cast throws ClassCastException.
        new NewFolderOp(name, this).requestAccess((PendingOpFragment) getActivity());
    }

    @Override
    public final void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult opResult, List<FileEntry> list, PasteArgs pasteArgs, Throwable th) {
        String scheme;
        // Entries with "storage" URIs are replaced in place by plain FileListEntry objects when a
        // filesystem path can be resolved. Entries that cannot be resolved, and all other schemes,
        // stay as they are.
        if (list != null) {
            for (int i = 0; i < list.size(); i += 1) {
                scheme = list.get(i).getUri().getScheme();
                if ("storage".equals(scheme)) {
                    scheme = StorageUriUtils.getStoragePath(list.get(i).getUri());
                    if (scheme != null) {
                        list.set(i, new FileListEntry(new File(scheme)));
                    }
                }
            }
        }
        super.onPasteFinished(opType, opResult, list, pasteArgs, th);
    }

    @Override
    public void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);
    }

    @Override
    public final void setRefreshing(boolean refreshing) {
        // Every change of the refreshing state updates the breadcrumbs and rechecks the permission
        // before the base class handles the flag.
        this.container.updateBreadcrumbs(getLocationPath(), this);
        this.permissionRequester.run();
        super.setRefreshing(refreshing);
    }

    @Override
    public void onEntryOpened(FileEntry entry, Bundle args) {
        super.onEntryOpened(entry, args);
    }

    @Override
    public void onEntryMenu(@NonNull FileEntry entry, Menu menu) {
        super.onEntryMenu(entry, menu);
    }

    @Override
    public final void onMenuSyncing(Menu menu) {
    }

    @Override
    public final void onMenuReady(Menu menu) {
    }

    @Override
    public final void prepareSelectionMenu(Menu menu) {
        super.prepareSelectionMenu(menu);
    }

    @Override
    public final void onMenuPrepare(Menu menu) {
    }

    @Override
    public final void onFabMenuItemClick(MenuItem item) {
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem menuItem) {
        return super.onMenuItemSelected(menuItem);
    }

    @Override
    public final void onEntryClicked(FileEntry entry) {
        super.onEntryClicked(entry);
    }

    @Override
    public final boolean onItemSelected(MenuItem item, FileEntry e) {
        item.getItemId();
        return super.onItemSelected(item, e);
    }

    @Override
    public final Uri getAnalyzerUri() {
        Vault.isPremium();
        return null;
    }

    @Override
    public final boolean isExpanded() {
        Uri uri = getFolderUri();
        // Outside a vault this is always true. Inside one it is true only while the vault is
        // unlocked, so no login is needed.
        return !VaultUtils.isVaultUri(uri) || Vault.isUnlocked();
    }

    public final boolean onDropEntries(FileEntry[] fileEntryArr) {
        // Drops are never accepted: this always returns false.
        Debug.checkAssert(false);
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();
        StorageVolumeManager.addListener(this);
        showVaultLogin();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the removal is synchronized on the class here. Unlike the storage-URI fragment,
        // this one does not stop the watchers when no listener is left.
        synchronized (StorageVolumeManager.class) {
            StorageVolumeManager.listeners.remove(this);
        }
    }

    @Override
    public final ListPosition getFabState() {
        return null;
    }

    @Override
    public final Uri getCurrentFolderUri() {
        return getFolderUri();
    }

    @Override
    public final void onVolumesChanged() {
        // If the folder's path no longer belongs to a known volume, navigation to the root is
        // posted to the main handler.
        if (!StorageVolumeManager.isKnownVolume(getFolderUri().getPath())) {
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    LocalBrivaRia.this.container.navigateTo(FileEntry.rootUri, null, null);
                }
            });
        }
    }

    @Override
    public final boolean saveEntry(Uri uri, Uri uri2, FileEntry entry, String str, String str2, String str3) {
        super.saveEntry(uri, uri2, entry, str, str2, str3);
        // Always reports success, whatever the base saveEntry did.
        return true;
    }

    @Override
    public final boolean isFabEnabled() {
        // The FAB is enabled only while a fast-scroll view provider exists and is active.
        if (this.fastScrollViewProvider == null) {
            return false;
        }
        return this.fastScrollViewProvider.active;
    }

    /**
     * The root is resolved in a fixed order: vault location, then the special root path, then the
     * storage entries. If none matches, the result is a single "unknown location" crumb.
     */
    public static List<LocationInfo> buildLocationList(Uri folderUri) {
        ArrayList<LocationInfo> arrayList = new ArrayList<>();
        new Uri.Builder().scheme(folderUri.getScheme());
        String canonicalPath = null;
        Uri rootUri;
        // Vault folders use the vault location as root, with the vault title and icon. inVault
        // later makes each crumb's label come from Vault.readName.
        if (VaultUtils.isVaultUri(folderUri)) {
            rootUri = Vault.getLocation();
        } else {
            rootUri = null;
        }
        String title;
        int icon;
        boolean inVault;
        if (rootUri != null) {
            title = BaseApplication.get().getString(R.string.fc_vault_title);
            icon = R.drawable.ic_vault_colored;
            inVault = true;
        } else {
            title = null;
            icon = 0;
            inVault = false;
        }
        // Outside a vault, a path under the special root path uses that root as its URI, and the
        // title is cut from the path starting just after the root.
        if (rootUri == null && VersionCompatibilityUtils.isRootPathSupported() && folderUri.getPath().startsWith(VersionCompatibilityUtils.get().getRootPath())) {
            String rootPath = VersionCompatibilityUtils.get().getRootPath();
            String path = folderUri.getPath();
            int end = Math.max(path.indexOf("/", rootPath.length()), path.length());
            title = path.substring(rootPath.length(), end);
            rootUri = Uri.parse("file://" + rootPath);
        }
        if (rootUri == null) {
            FileEntry[] storageEntries = StorageLocations.getStorageEntries();
            String path = folderUri.getPath();
            for (FileEntry entry : storageEntries) {
                // Prefix match against the storage entries in list order. The first match gives
                // the root, rebuilt with the "file" scheme, an empty authority and no query, and
                // supplies its name as the title.
                if (path != null && path.startsWith(entry.getUri().getPath())) {
                    if (rootUri == null) {
                        rootUri = entry.getUri().buildUpon().scheme("file").authority("").clearQuery().build();
                    }
                    title = entry.getName();
                    break;
                }
            }
        }
        if (rootUri == null) {
            String myDocumentsPath = null;
            if (!TextUtils.isEmpty(myDocumentsPath)) {
                String str = "";
                try {
                    canonicalPath = new File(myDocumentsPath).getCanonicalPath();
                    str = new File(folderUri.getPath()).getCanonicalPath();
                } catch (Exception ignored) {
                }
                if (str.startsWith(canonicalPath)) {
                    try {
                        rootUri = Uri.parse(canonicalPath).buildUpon().scheme("file").authority("").clearQuery().build();
                        title = BaseApplication.get().getString(R.string.my_documents);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        if (rootUri == null) {
            // With no root found, the only crumb is the unknown-location label, pointing at the
            // folder itself.
            arrayList.add(new LocationInfo(BaseApplication.get().getString(R.string.unknown_storage_location), folderUri));
            return arrayList;
        }
        Uri.Builder builder = rootUri.buildUpon();
        // The special root itself is not shown as a separate location
        boolean isSpecialRoot = VersionCompatibilityUtils.isRootPathSupported() && rootUri.getPath().equals(VersionCompatibilityUtils.get().getRootPath());
        if (!isSpecialRoot) {
            LocationInfo rootInfo = new LocationInfo(title, rootUri);
            // The root crumb's index carries the icon resource, which is 0 outside a vault.
            rootInfo.index = icon;
            arrayList.add(rootInfo);
        }
        int rootLength = rootUri.getPath().length();
        String path = folderUri.getPath();
        Debug.checkAssert(path.startsWith(rootUri.getPath()));
        // The sub-path is the folder path minus the root path's length, which relies on the root
        // being its prefix. Example: root "/storage/emulated/0" and folder
        // "/storage/emulated/0/Music/Rock" give "/Music/Rock".
        String subPath = path.substring(rootLength);
        if (subPath.isEmpty()) {
            return arrayList;
        }
        // The empty segment before the leading slash is skipped. Each remaining segment is
        // appended to one shared builder, so crumb URIs grow step by step: "/Music/Rock" gives
        // crumbs ending in /Music and then /Music/Rock.
        String[] segments = subPath.split(Pattern.quote("/"));
        for (String segment : segments) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
                Uri segmentUri = builder.build();
                if (inVault) {
                    // In a vault only the label is replaced by Vault.readName of the crumb URI.
                    // The URI keeps the segment as it appears on disk.
                    segment = Vault.readName(segmentUri);
                }
                arrayList.add(new LocationInfo(segment, segmentUri));
            }
        }
        return arrayList;
    }
}
