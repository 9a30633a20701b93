/*
 * Shows a folder reached through a "storage" URI, where files are handled as DocumentFile objects.
 * UriDirectoryListing lists the directory. The breadcrumb list is built from the URI's volume ID
 * and its sub-path. Folder creation and name checks resolve the current folder through
 * StorageUriUtils.getDocumentFile. Between onResume and onPause the fragment is registered with
 * StorageVolumeManager, and when volumes change it navigates to the root if its folder no longer
 * exists.
 */
package com.fenlerel.libfilemng.fragment.documentfile;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.DocumentFileEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.Message;
import com.fenlerel.office.filesList.FileAlreadyExistsException;

import filesource.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import locations.StorageLocations;

import app.storage.uri.StorageUriUtils;
import app.storage.uri.UriDirectoryListing;

import storage.StorageVolumeManager;
import storage.VolumeListener;

public class DocumentFileFragment extends BrivaRia implements VolumeListener
{

    /**
     * Returns the list of "address bar" locations for the current path.
     *
     * @return A list of LocationInfo objects representing the path.
     */
    @NonNull
    @Override
    public final List<LocationInfo> getLocationInfos() {
        // Rebuilt from the current folder URI on every call, so the breadcrumbs always follow
        // navigation without any cached state.
        return buildLocationList(getFolderUri());
    }

    /**
     * Builds a hierarchical list of navigation location items for the address bar,
     * based on the provided storage URI. This includes the storage root
     * and subfolders along the path.
     *
     * @param folderUri The URI of the folder whose hierarchy should be converted into locations.
     * @return A list of {@link LocationInfo} objects representing the breadcrumb path.
     */
    public static List<LocationInfo> buildLocationList(Uri folderUri) {
        // The first entry is always the storage root. After it comes one entry per non-empty path
        // segment, in order from the root down to the folder.
        ArrayList<LocationInfo> result = new ArrayList<>();

        // Extract the UUID/volume ID from the URI
        String uuid = UriOps.getVolumeId(StorageUriUtils.getStorageFileUri(folderUri));

        String rootName = null;
        // The volume ID "primary" skips the StorageVolumeManager lookup, so its name comes from
        // the storage entries below or, failing that, from the ID itself.
        if (!"primary".equals(uuid)) {
            rootName = StorageVolumeManager.getPathForUuid(uuid);
        }

        StorageUriUtils.getStoragePath(folderUri);

        if (rootName == null) {
            // Fall back to the known storage root entries
            for (FileEntry entry : StorageLocations.getStorageEntries()) {
                // This is a substring match, so the first storage entry in list order whose URI
                // path contains the ID supplies the name.
                if (entry.getUri().getPath().contains(uuid)) {
                    rootName = entry.getName();
                    break;
                }
            }
        }

        Uri storageRootUri = StorageUriUtils.normalizeStorageUri(folderUri);
        // If neither lookup produced a name, the raw volume ID is shown as the root label.
        String rootDisplayName = rootName != null ? rootName : uuid;
        result.add(new LocationInfo(rootDisplayName, storageRootUri));

        // Extract the path relative to the root
        String subPath = StorageUriUtils.getStorageSubpath(folderUri);
        // Quoting makes the separator match literally. Leading, trailing or doubled separators
        // give empty segments, which the loop skips.
        String[] pathSegments = subPath.split(Pattern.quote(File.separator));

        String currentSubPath = "";

        for (String segment : pathSegments) {
            if (!TextUtils.isEmpty(segment)) {
                // The sub-path accumulates across segments so each crumb points at its own folder.
                // Example: "Music/Rock" gives "Music" and then "Music/Rock".
                if (TextUtils.isEmpty(currentSubPath)) {
                    currentSubPath = segment;
                } else {
                    currentSubPath = currentSubPath + File.separator + segment;
                }

                Uri locationUri = storageRootUri;
                // If normalization gave no root URI, the crumb is added with a null URI.
                if (locationUri != null) {
                    locationUri = Uri.parse("storage:" + locationUri.getEncodedSchemeSpecificPart());
                    if (!TextUtils.isEmpty(currentSubPath)) {
                        locationUri = Uri.withAppendedPath(locationUri, "\uE000" + currentSubPath);
                    }
                    Objects.toString(locationUri);
                }

                result.add(new LocationInfo(segment, locationUri));
            }
        }

        return result;
    }

    @Override
    public final int getEmptyTitleRes() {
        return R.string.empty_folder;
    }

    @Override
    public final DirectoryLoader createDirLoader() {
        // A new listing is created for each load and bound to the folder URI current at that
        // moment.
        return new UriDirectoryListing(getFolderUri());
    }

    @Override
    public final void createFolder(String name) throws Exception {
        // Two lookups are made: the current folder itself (null name) and the child with the
        // requested name. The child lookup rejects a duplicate before anything is created.
        DocumentFile currentDir = StorageUriUtils.getDocumentFile(getFolderUri(), null);
        DocumentFile existingDir = StorageUriUtils.getDocumentFile(getFolderUri(), name);
        if (existingDir.exists()) {
            // The exception records whether the existing entry is a folder, so a clash with a file
            // can be told apart from a clash with a folder.
            throw new FileAlreadyExistsException(existingDir.isDirectory());
        }
        DocumentFile newDir = currentDir.createDirectory(name);
        // createDirectory returns null on failure, and that becomes a user-visible Message naming
        // the folder.
        if (newDir == null) {
            throw new Message(BaseApplication.getStringWithArgs(R.string.cannot_create_folder, name), false);
        } else {
            // On success the list reloads and is positioned at the new folder, whose URI is built
            // by DocumentFileEntry relative to the current folder.
            refreshToUri(null, new DocumentFileEntry(newDir, getFolderUri()).getUri());
            Objects.toString(getFolderUri());
            Objects.toString(newDir.getUri());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This registration pairs with the removal in onPause, so volume events reach the fragment
        // only while it is resumed.
        StorageVolumeManager.addListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The removal and the emptiness check run under one lock on the class, so no other code
        // synchronizing on it can add a listener between them and lose its watchers.
        synchronized (StorageVolumeManager.class) {
            StorageVolumeManager.listeners.remove(this);
            // Stop watching volumes once no listener is left
            if (StorageVolumeManager.listeners.isEmpty()) {
                StorageVolumeManager.stopWatchers();
            }
        }
    }

    @Override
    public final void onVolumesChanged() {
        // The folder URI is normalized and then rebuilt as a storage URI. If that yields null or
        // the folder no longer exists, the fragment leaves it.
        Uri folderUri = StorageUriUtils.normalizeStorageUri(getFolderUri());
        folderUri = StorageUriUtils.buildStorageUri(folderUri);
        if (folderUri == null || !StorageUriUtils.getDocumentFile(folderUri, null).exists()) {
            // Navigation is posted to the main handler, so it runs on the main thread whatever
            // thread the callback came from.
            BaseApplication.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    DocumentFileFragment.this.container.navigateTo(FileEntry.rootUri, null, null);
                }
            });
        }
    }

    @Override
    public final boolean isNameAvailable(@Nullable Uri folderUri, String fileName, @Nullable boolean[] outIsDir) {
        DocumentFile currentDir = StorageUriUtils.getDocumentFile(getFolderUri(), null);
        // The check always runs against the fragment's current folder. findFile returns null when
        // no child has that name.
        DocumentFile file = currentDir.findFile(fileName);
        boolean exists = file != null;
        // outIsDir is optional. When it is given and the name is taken, its first slot reports
        // whether the existing entry is a folder.
        if (exists && outIsDir != null) {
            outIsDir[0] = file.isDirectory();
        }
        return !exists;
    }

    @Override
    public final void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);
        // Only folders can be created here, so the new-file item is hidden.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_create_new_file, false);
    }

}
