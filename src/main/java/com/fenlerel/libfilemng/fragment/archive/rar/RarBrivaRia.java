/*
 * Browses the inside of a RAR archive as a directory fragment: listings load through RarDirLoader,
 * nested archives are refused, and folder creation, paste, cut and delete are hidden from its
 * menus. When loading fails with RarDummyThrowable inside a FileBrowserActivity, it builds a
 * ConversionRequest for the current entry and passes it to FileOpener.openWithAutoConvert, after
 * either popping itself off the back stack or running the base error handling. A refresh clears
 * autoConvertEnabled, so the next load error offers conversion again whatever the stored argument
 * says. buildLocationInfos turns an archive uri into location entries, adding one per path segment
 * below the archive root.
 */
package com.fenlerel.libfilemng.fragment.archive.rar;

import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import navigation.BrowserView;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.archive.rar.RarProvider;
import com.fenlerel.libfilemng.FileBrowserActivity;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.entry.BaseEntry;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.exceptions.RarDummyThrowable;

import app.browser.vault.DirLoadResult;

import filesource.FileEntry;

import cache.FileCache;

import java.util.ArrayList;
import java.util.List;

import app.util.UriUtils;

import app.filebrowser.actions.ConversionRequest;
import app.filebrowser.actions.FileOpener;

import archive.ArchiveUris;

import rar.ArchiveUriResolution;
import rar.RarDirLoader;

public class RarBrivaRia extends BrivaRia {

    /**
     * Name of the cache folder whose extracted files are not reported as opened.
     */
    private static final String cacheString = "rar_cache";
    public final String className = RarBrivaRia.class.getName();

    public boolean autoConvertEnabled = true;

    @NonNull @Override public final DirectoryLoader createDirLoader()
    {
        return new RarDirLoader(getFolderUri());
    }

    @Override public final void openEntry(FileEntry fe, Bundle data)
    {
        Uri uri = fe.getUri();

        String cache = Uri.fromFile(FileCache.cacheFileFor(cacheString)).toString();
        // Compares the cache uri string against the path starting at its second character; on a
        // match the file counts as a cached extract and notifyFileOpened is skipped.
        if (!uri.getPath().startsWith(cache, 1))
            notifyFileOpened(uri.toString(), ((BaseEntry) fe).getName(), fe.getMimeTypeName(),
                    fe.getSize(), fe.isLoaded(), fe.getMimeType());

        // The current sort key and direction travel with the entry to the container.
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_SORT_BY", sortOrder);
        bundle.putBoolean("EXTRA_SORT_REVERSE", sortReverse);

        container.openEntry(null, fe, bundle);
    }

    @Override public final void handleLoadError(@NonNull DirLoadResult loadResult) {
        final Throwable error = loadResult.error;
        final BrowserView container = this.container;
        // After a refresh autoConvertEnabled is false, so this is true whatever the argument says;
        // otherwise it follows the stored flag, which defaults to true and is cleared once a
        // conversion starts.
        final boolean shouldShowAutoConvertDialog = !autoConvertEnabled ||
                        (getSafeArguments().getBoolean("shouldShowAutoConvertDialog", true));

        if (container instanceof FileBrowserActivity &&
                        error instanceof RarDummyThrowable &&
                        shouldShowAutoConvertDialog &&
                        !getSafeArguments().getBoolean("fromAutoConvert", false) &&
                        Debug.checkAssert(loadResult.currentEntry != null)) {
            // Clearing the flag and setting autoConvertEnabled back to true stop the same error
            // from starting a second conversion until the next refresh.
            getSafeArguments().putBoolean("shouldShowAutoConvertDialog", false);
            autoConvertEnabled = true;

            Uri uri = UriOps.resolveUriOrSelf(getFolderUri(), false, true);

            boolean loadAsContent = false;
            // A content uri that maps to a file is converted through that file's uri; if no file
            // is found, the content uri is kept and loadAsContent is set.
            if ("content".equals(uri.getScheme())) {
                Uri fileFromContent = UriOps.getFileFromContent(uri);
                if (fileFromContent == null) {
                    UriUtils.getDownloadsFolderUri();
                    loadAsContent = true;
                } else {
                    UriOps.getParentUri(fileFromContent);
                    uri = fileFromContent;
                }
            } else {
                UriOps.getParentUri(uri);
            }

            ConversionRequest request = new ConversionRequest(uri, loadResult.currentEntry, getActivity());
            request.entry = uri;
            request.fileEntry = loadResult.currentEntry;
            request.extras = new Bundle();
            request.activity = getActivity();
            request.extension = loadResult.currentEntry.getMimeTypeName();
            // The request carries a shareable form of the uri built for the current entry.
            request.setUri(UriOps.getShareableUri(uri, loadResult.currentEntry, null));
            request.mimeType = loadResult.currentEntry.getMimeType();

            FragmentManager mgr = getFragmentManager();
            // For content sources this fragment stays and shows the normal error; for files it is
            // popped from the back stack before conversion starts.
            if (loadAsContent) {
                super.handleLoadError(loadResult);
            } else {
                if (Debug.checkAssert(mgr != null))
                    mgr.popBackStack();
            }
            FileOpener.openWithAutoConvert(request, loadAsContent);
        } else {
            super.handleLoadError(loadResult);
        }
    }

    @Override public final void setRefreshing(boolean refreshing) {
        // Starting a refresh re-arms the auto-convert offer for the next load error.
        if (refreshing) {
            autoConvertEnabled = false;
        }
        super.setRefreshing(refreshing);
    }

    @Override public final void onEntryClicked(FileEntry fe)
    {
        // Nested archives are not opened; only a toast is shown. Folders open in place, files
        // through openEntry.
        if (BaseEntry.isArchive(fe))
            Toast.makeText(getContext(), R.string.nested_archive_toast_short, Toast.LENGTH_LONG).show();
        else
            super.onEntryClicked(fe);
    }

    @Override public final void createFolder(String fileName) throws Exception
    {
        // Always throws; canCreateFolder reports false, and the context menu hides the new-folder
        // item.
        throw new UnsupportedOperationException(className +
                " doesn't support creating new folders; please implement this method properly if you plan to support it, otherwise don't use it!");
    }

    public final boolean canCreateFolder()
    {
        return false;
    }

    @Override public final void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);

        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_create_new_file, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_new_folder, false);

        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_paste, false);

        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_cut, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.menu_delete, false);
    }

    @Override public final void prepareEntryMenu(@NonNull FileEntry entry, Menu menu) {
        super.prepareEntryMenu(entry, menu);

        // Compression is hidden and extraction is shown for single entries; prepareSelectionMenu
        // repeats this for selections.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.unzip, true);
    }

    @Override public final void prepareSelectionMenu(Menu menu) {
        super.prepareSelectionMenu(menu);

        BasicBrivaRia.setMenuItemVisible(menu, R.id.compress, false);
        BasicBrivaRia.setMenuItemVisible(menu, R.id.unzip, true);
    }
    
    @NonNull @Override public final List<LocationInfo> getLocationInfos() {
        return buildLocationInfos(getFolderUri());
    }

    /**
     * The uri must have a scheme. UriOps.getLocationInfo must return at least one entry, because
     * its last entry is replaced.
     */
    public static List<LocationInfo> buildLocationInfos(Uri uri) {
        final String scheme = uri.getScheme();
        List<LocationInfo> result = new ArrayList<>();

        // Both rar-scheme uris and content uris from RarProvider are handled as paths inside an
        // archive.
        if (scheme.equals("rar") || (scheme.equals("content") && RarProvider.AUTHORITY.equals(uri.getAuthority()))) {
            Uri relativeToRarRootUri = ArchiveUris.toArchiveUri(uri);
            // Resolution finds the archive's own root uri; when it returns null the whole uri is
            // treated as the root, and the loop below adds nothing.
            ArchiveUriResolution resolution = ArchiveUriResolution.resolve(relativeToRarRootUri);
            Uri archiveRootUri = relativeToRarRootUri;
            if (resolution != null) {
                archiveRootUri = resolution.rootUri;
            }

            result.addAll(UriOps.getLocationInfo(archiveRootUri));

            List<String> archiveRootUriSegments = archiveRootUri.getPathSegments();
            List<String> relativeToRarRootUriSegments = relativeToRarRootUri.getPathSegments();

            // The last entry from UriOps keeps its name but now points at the archive root.
            LocationInfo last = result.get(result.size() - 1);
            result.remove(result.size() - 1);
            result.add(new LocationInfo(last.name, archiveRootUri));

            // One entry for every path segment below the archive root
            for (int i = archiveRootUriSegments.size(); i < relativeToRarRootUriSegments.size(); i++) {
                // For example, a root with 3 path segments and a full uri with 5 adds two entries,
                // each extending the previous uri by one segment, turned back into provider form.
                archiveRootUri = archiveRootUri.buildUpon().appendPath(relativeToRarRootUriSegments.get(i)).build();
                result.add(new LocationInfo(relativeToRarRootUriSegments.get(i), ArchiveUris.toProviderUri(archiveRootUri)));
            }
        } else {
            result.addAll(UriOps.getLocationInfo(uri));
            // Outside archives only the last entry's uri is replaced, with the given uri itself.
            LocationInfo last = result.get(result.size() - 1);
            result.remove(result.size() - 1);
            result.add(new LocationInfo(last.name, uri));
        }

        return result;
    }

    @Override public final boolean onItemSelected(MenuItem item, FileEntry fe) {
        return super.onItemSelected(item, fe);
    }

    @Override public final boolean onMenuItemSelected(MenuItem item) {
        return super.onMenuItemSelected(item);
    }

    @Override public final boolean isContainerReady() {
        // Asks the container to resume its UI and always reports not ready.
        container.onResumeUi();
        return false;
    }

    @Override public final String getSearchTerm() {
        // Fixed search term, independent of the folder being shown.
        return ".rar";
    }
}
