/*
 * Shows the results of a recursive search under one location as a file list built on BrivaRia.
 * onCreate unwraps the folder Uri into locationUri and derives isAccount and isLib from its
 * scheme. createDirLoader then picks a loader for that Uri, and the list shows that loader's
 * results. Each refresh restarts the loader. Offline-state broadcasts and a granted storage
 * permission schedule a refresh, and refreshToUri schedules a restore. The new-folder, paste and
 * compress menu items are hidden, and account locations can block single actions.
 */
package com.fenlerel.libfilemng.fragment.deepsearch;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlerel.android.BaseApplication;
import com.fenlerel.android.ads.AdHelper;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.android.ui.VersionCompatibilityUtils;
import com.fenlerel.libfilemng.UriOps;
import com.fenlerel.libfilemng.copypaste.PrivoViaManager;
import com.fenlerel.libfilemng.copypaste.PasteArgs;
import com.fenlerel.libfilemng.fragment.LocationInfo;
import com.fenlerel.libfilemng.fragment.base.BrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirViewMode;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.base.LongPressMode;
import com.fenlerel.libfilemng.safpermrequest.SafStatus;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;


import app.accounts.CloudHelper;
import app.core.BasePermissionCallback;
import app.filemng.saf.SafFiles;
import app.offline.OfflineUtils;
import app.task2.BranchRunnable;
import app.util.LifecycleReceiverFactory;
import app.util.StoragePermissionDialog;

import filesource.FileEntry;

import deepsearch.DeepSearchLoader;
import deepsearch.RecursiveDeepSearchLoader;
import deepsearch.RecursiveSearchLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeepSearchFragment extends BrivaRia {

    public static final int NO_OPTIONS = 0;

    /**
     * Returns a one-item list that points at initialUri. Its label is search_in_prompt_v2
     * formatted with the name from getLocationName, which may be empty.
     */
    public static List<LocationInfo> buildSearchLocations(Uri initialUri) {
        List<LocationInfo> locations = new ArrayList<>();

        String searchInName = getLocationName(initialUri);
        String str = String.format(
                BaseApplication.get().getString(R.string.search_in_prompt_v2), searchInName);
        LocationInfo searchLocation = new LocationInfo(str, initialUri);
        locations.add(searchLocation);
        return locations;
    }

    /**
     * Takes the name of the last breadcrumb of the unwrapped Uri, so crumbs Internal, Download,
     * Docs give Docs. A null or empty crumb list gives an empty string.
     */
    public static String getLocationName(Uri initialUri) {
        Uri unwrappedUri = UriOps.unwrapDeepSearch(initialUri);
        List<LocationInfo> locationList = UriOps.getLocationInfo(unwrappedUri);
        String locationName = "";
        if (locationList != null && locationList.size() > 0) {
            locationName = locationList.get(locationList.size() - 1).name;
        }
        return locationName;
    }

    /**
     * These three fields are set in onCreate from the unwrapped folder Uri. isAccount and isLib
     * record whether that Uri's scheme is account or lib.
     */
    public Uri locationUri;
    public boolean isAccount;
    public boolean isLib;

    @Override
    @NonNull
    public final List<LocationInfo> getLocationInfos() {
        return buildSearchLocations(getFolderUri());
    }

    @Override
    public Uri getCurrentFolderUri() {
        return locationUri;
    }

    @Override
    public final boolean canGoUp() {
        return super.canGoUp();
    }

    @Override
    public final boolean handleBack() {
        return false;
    }

    @Override
    public final boolean isOfflineFiles() {
        return UriOps.isMsCloudUri(locationUri);
    }

    @Override
    public final boolean shouldTrimLastLocation() {
        return true;
    }

    @Override
    public final boolean isContainerReady() {
        if (!"account".equals(locationUri.getScheme()))
            return false;

        if (container.isInSelectionMode())
            return true;
        else
            container.onResumeUi();

        return false;
    }

    @Override
    public final void toggleSearch() {
        super.toggleSearch();

        // Once the search bar is hidden and no action mode is active, the results screen closes
        // itself by popping the back stack.
        if (!container.isSearchVisible() && !container.isActionModeActive())
            getFragmentManager().popBackStack();
    }

    public final void requestStoragePermission() {
        // Acts only when the SAF status of the location asks for storage permission. A grant
        // schedules a refresh, and a denial does nothing.
        if (SafFiles.getUriSafStatus(locationUri) == SafStatus.REQUEST_STORAGE_PERMISSION) {
            BasePermissionCallback callback = new BasePermissionCallback() {
                @Override
                public final void handlePermissionResult(boolean granted) {
                    if (!granted) return;

                    scheduleRefresh();
                }
            };
            StoragePermissionDialog.show(getActivity(), callback);
        }
    }

    /**
     * The search loader shows the progress while its search task runs.
     */
    public void setSearchBarVisible(boolean visible) {
        container.setProgressVisible(visible);
    }

    @Override
    public DeepSearchLoader getLoader() {
        return (DeepSearchLoader) dirLoader;
    }

    @Override
    public final void updateSearchPrompt() {
        List<LocationInfo> infos = UriOps.getLocationInfo(getFolderUri());
        if (infos == null || infos.isEmpty())
            return;
        String locationName = infos.get(infos.size() - 1).name;
        container.setLocationSubtitle(null);
    }

    @Override
    public final void onPostStart()
    {
        container.setProgressVisible(true);

        String nameFilter = getLoader().getNameFilter();

        container.getSearchEditText().setText(nameFilter);
        container.getSearchEditText().requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(container.getSearchEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    public final void removeMissingEntries(List<FileEntry> results) {
        // Removals go to the loader's results by Uri, and the passed list is left unchanged. A
        // file Uri is removed only when its path is missing; any other scheme is removed. A null
        // list skips the content-changed call.
        DeepSearchLoader loader = getLoader();
        if (results != null) {
            // keep only local files that still exist
            Iterator<FileEntry> iterator = results.iterator();
            while (iterator.hasNext()) {
                Uri uri = iterator.next().getUri();
                if (uri.getScheme().equals("file")) {
                    if (!new File(uri.getPath()).exists()) {
                        loader.results.remove(uri);
                    }
                    continue;
                }
                loader.results.remove(uri);
            }
            loader.onContentChanged();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (isLib) {
            if (BaseApplication.hasReadStoragePermission())
                throw null;

            container.navigateTo(FileEntry.ROOT_URI, null, null);

            return;
        }

        // Outside action mode the search is toggled on each resume, and toggleSearch pops this
        // screen if the search ends up hidden.
        if (!container.isActionModeActive()) {
            toggleSearch();
        }

        showVaultLogin();
    }

    @Override
    public final void onDestroyView() {
        AdHelper.destroyAdView(getActivity(), true);
        super.onDestroyView();
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        AdHelper.destroyAdView(getActivity(), true);
    }

    public final boolean hasContent() {
        return container.isSearchVisible();
    }

    @Override
    public final int getEmptyTitleRes() {
        return R.string.no_matches;
    }

    @Override
    public final LongPressMode getLongPressMode() {
        return super.getLongPressMode();
    }

    @Override
    public final void setRefreshing(boolean refreshing) {

        // Runs on every refresh, so a location that needs storage permission prompts before the
        // loader restarts.
        requestStoragePermission();

        if (refreshing) {
            // Starting a refresh resets the view delegate and clears the aborted logins for
            // locationUri before the loader restarts.
            viewDelegate.reset();
            // wipe out any aborted logins for this location
            UriOps.accountApi.removeFromAbortedLogins(locationUri);

            if (isLib) {
                throw null;
            }
        }

        // The loader restarts whether refreshing is true or false, and this happens before the
        // base class updates its refreshing state.
        getLoader().restart(true);

        super.setRefreshing(refreshing);

        // Unlike the other callers, which pass true, this call passes the refreshing flag through.
        AdHelper.destroyAdView(getActivity(), refreshing);
    }

    @Override
    public final Uri getAnalyzerUri() {
        return null;
    }

    @Override
    public final void setViewModeAndSave(DirViewMode viewMode) {
        super.setViewModeAndSave(viewMode);
        AdHelper.destroyAdView(getActivity(), true);
    }

    @Override
    public final void onEntryOpened(FileEntry entry, Bundle extras) {
        // Hides the keyboard, then hands the entry to the base class with null extras, so any
        // extras given are dropped.
        VersionCompatibilityUtils.getInstance().hideKeyboard(container.getSearchEditText());

        super.onEntryOpened(entry, null);
    }

    public final void openEntry(final FileEntry fe) {
        // Same as onEntryOpened but opens by the entry's Uri, with null extras.
        VersionCompatibilityUtils.getInstance().hideKeyboard(container.getSearchEditText());

        Uri uri = fe.getUri();
        openEntry(uri, fe, null);
    }

    @Override
    public final void onCreateContextMenu(Menu menu) {
        super.onCreateContextMenu(menu);

        setMenuItemVisible(menu, R.id.menu_new_folder, false);
        setMenuItemVisible(menu, R.id.menu_paste, false);
        setMenuItemVisible(menu, R.id.compress, false);
        if (isLib) {
            getSingleSelected();
            throw null;
        }

        // The sort item is hidden only for special sources.
        if (isSpecialSource())
        setMenuItemVisible(menu, R.id.menu_sort, false);
    }

    @Override
    public void prepareEntryMenu(FileEntry entry, Menu menu) {
        super.prepareEntryMenu(entry, menu);

        // Open containing folder is offered only while a name filter is set.
        if (TextUtils.isEmpty(getLoader().getNameFilter())) {
            setMenuItemVisible(menu, R.id.open_containing_folder, false);
        } else {
            setMenuItemVisible(menu, R.id.open_containing_folder, true);
        }

        setMenuItemVisible(menu, R.id.compress, false);
        if (isLib) {
            getSingleSelected();
            throw null;
        }
    }

    @Override
    public final boolean onItemSelected(MenuItem item, FileEntry entry) {
        int itemId = item.getItemId();
        // On account locations the action check runs before any other handling, and returning true
        // marks the item as handled.
        if (isAccount && shouldBlockAction(itemId, entry))
            return true;

        if (isLib) {
            throw null;
        }

        if (super.onItemSelected(item, entry))
            return true;

        return false;
    }

    @Override
    public final void prepareSelectionMenu(Menu menu) {
        super.prepareSelectionMenu(menu);
        setMenuItemVisible(menu, R.id.compress, false);
        if (isLib) {
            throw null;
        }
    }

    @Override
    public final boolean onMenuItemSelected(MenuItem item) {
        // Account locations may block a selection-mode action first; otherwise the base class
        // decides.
        if (isAccount) {
            if (shouldBlockAction(item.getItemId(), null))
                return true;
        }

        return super.onMenuItemSelected(item);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        if (isLib) {
            throw null;
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later reader of locationUri, isAccount and isLib depends on these assignments. For
        // example, a Uri with scheme account sets isAccount to true and isLib to false.
        locationUri = UriOps.unwrapDeepSearch(getFolderUri());
        isAccount = "account".equals(locationUri.getScheme());
        isLib = "lib".equals(locationUri.getScheme());

        // The receiver is bound to this fragment's lifecycle and listens for offline intents.
        // An offline copy was added or removed: the rows are drawn again with their new state.
        LifecycleReceiverFactory.createReceiver(this, OfflineUtils.createIntentFilter(), intent -> scheduleRefresh());
    }

    @Override
    public DirectoryLoader createDirLoader() {
        // Posted to the main handler, so the runnable runs later rather than inside this call.
        BaseApplication.mainHandler.post(new BranchRunnable(this, 8));

        return createDeepSearchLoader(locationUri, this, isLib);
    }

    private static DeepSearchLoader createDeepSearchLoader(
            Uri uri, DeepSearchFragment f, boolean isLib) {
        // accounts that support recursive search get their own loader
        BaseAccount account = CloudHelper.findAccount(uri);
        if (account != null) {
            if (account.isRecursiveSearchSupported())
                return new RecursiveSearchLoader(uri, f, isLib, account);
        }

        // Used for locations with no matching account and for accounts without recursive search
        // support.
        return new RecursiveDeepSearchLoader(uri, f, isLib);
    }

    @Override
    public final void createFolder(String name) throws Exception {
    }

    @Override
    public final void onPasteFinished(PrivoViaManager.OpType opType, PrivoViaManager.OpResult result, List<FileEntry> entries, PasteArgs pasteArgs, Throwable e) {
        super.onPasteFinished(opType, result, entries, pasteArgs, e);
    }

    @Override
    public final void refreshToUri(@Nullable Uri oldUri, @NonNull Uri uri) {
        // A null oldUri stops here after the debug assertion.
        if (Debug.assertNot(oldUri == null))
            return;

        onMenuShown();

        getLoader().restart(false);

        // remember the position of the entry with the new uri
        for (int i = 0; i < adapter.entries.size(); i++) {
            if (adapter.entries.get(i).getUri().equals(uri)) {
                adapter.selectedPosition = i;
                break;
            }
        }

        scheduleRestore();
    }
}
