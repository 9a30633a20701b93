/*
 * Runs a deep search from the cloud root, with the filter chip row held in filtersEntry and a
 * FilteredDeepSearchLoader doing the work. createDirLoader and getCurrentFolderUri both use
 * CloudUris.getRootUri, and getLoader casts dirLoader back to that loader type. applyListing holds
 * back partial results while a query or filter search task is still running.
 */
package com.fenlerel.search;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;

import androidx.annotation.Nullable;

import com.fenlerel.libfilemng.fragment.base.BasicBrivaRia;
import com.fenlerel.libfilemng.fragment.base.DirectoryLoader;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.soldatra.R;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import app.accounts.CloudHelper;
import app.browser.vault.DirLoadResult;
import accounts.CloudUris;
import filesource.FileEntry;
import deepsearch.DeepSearchState;

public class MDDeepSearchFragment extends DeepSearchFragment {

    /**
     * Built with this fragment so the chips can reach getLoader() and the current view mode.
     */
    public MDSearchFiltersEntry filtersEntry = new MDSearchFiltersEntry(this);

    @Override
    public final DirectoryLoader createDirLoader() {
        // The loader and its account are tied to the root URI, whatever folder the user is in.
        Uri currentFolderUri = CloudUris.getRootUri();
        BaseAccount account = CloudHelper.findAccount(currentFolderUri);
        return new FilteredDeepSearchLoader(currentFolderUri, this, false, account);
    }

    @Override
    public final int getNoMatchesText() {
        return R.string.empty_search_secondary_text;
    }

    @Override
    public final void setSearchBarVisible(boolean visible) {
    }

    @Override
    @Nullable
    public final String getEmptyTitle() {
        return getString(R.string.empty_search_text);
    }

    @Override
    public final int getEmptyIconResId() {
        return R.drawable.ic_no_search_results_illustration;
    }

    @Override
    public final void prepareEntryMenu(FileEntry entry, Menu menu) {
        super.prepareEntryMenu(entry, menu);
        // Set after the base setup so it overrides whatever visibility super chose.
        BasicBrivaRia.setMenuItemVisible(menu, R.id.open_containing_folder, true);
    }

    @Override
    public final Uri getCurrentFolderUri() {
        return CloudUris.getRootUri();
    }

    /**
     * While a query or filters are active and the search task is not finished, null is passed up
     * instead of a partial listing.
     */
    @Override
    public final void applyListing(@Nullable DirLoadResult res) {
        if (res != null && res.viewState instanceof DeepSearchState) {
            DeepSearchState deepSearchState = (DeepSearchState) res.viewState;
            // Example: an empty query with no filters leaves hasFilters false and the listing
            // passes unchanged; query "abc" with the task still RUNNING replaces it with null.
            boolean hasFilters = !(TextUtils.isEmpty(deepSearchState.query) && deepSearchState.filters.isEmpty());
            if (hasFilters) {
                // drop the listing while a search is still running
                AsyncTask searchTask = getLoader().searchTask;
                if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED)
                    res = null;
            }
        }
        super.applyListing(res);
    }

    @Override
    public final FilteredDeepSearchLoader getLoader() {
        // The cast holds because createDirLoader() always returns a FilteredDeepSearchLoader.
        return (FilteredDeepSearchLoader) dirLoader;
    }
}
