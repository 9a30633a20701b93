package com.fenlerel.search;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.fragments.listeners.QueryFragment;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.base.DirLoadParams;
import com.fenlerel.libfilemng.fragment.base.DirLoadResult;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import com.fenlerel.libfilemng.fragment.deepsearch.RecursiveDeepSearch;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import searchfilters.FilteredSearchParams;

/**
 * Adds extension filters on top of the recursive deep search. With no filters and no search text,
 * nothing is searched or listed.
 */
public class FilteredDeepSearchLoader extends RecursiveDeepSearch {

    public FilteredDeepSearchLoader(@NonNull Uri folderUri, @NonNull DeepSearchFragment fragment, boolean isAllWordsMustBeInName, @NonNull BaseAccount account) {
        super(folderUri, fragment, isAllWordsMustBeInName, account);
    }

    @NonNull
    @Override
    public synchronized DirLoadParams copyParams() {
        return (FilteredSearchParams) super.getLoaderState();
    }

    @Override
    public QueryFragment getSearchState() {
        return (FilteredSearchParams) super.getSearchState();
    }

    @NonNull
    @Override
    public synchronized QueryFragment getLoaderState() {
        return (FilteredSearchParams) super.getLoaderState();
    }

    /**
     * Replaces the filter set on the search state, and resetAndNotify starts the search again with
     * it.
     */
    public synchronized void setFilters(Set<FileExtFilter> filters) {
        ((FilteredSearchParams) super.getSearchState()).filters = filters;
        resetAndNotify();
    }

    @Override
    public List<FileEntry> filterFiles(DirLoadResult dir, DirLoadParams params) {
        List<FileEntry> result = super.filterFiles(dir, params);
        FilteredSearchParams filteredParams = (FilteredSearchParams) params;
        // A file is kept if any one of the selected filters accepts its extension. Filters never
        // combine to narrow further.
        if (!filteredParams.filters.isEmpty()) {
            ArrayList<FileEntry> filtered = new ArrayList<>();
            for (FileEntry fl : result) {
                for (FileExtFilter fef : filteredParams.filters) {
                    if (fef.accepts(fl.getExtension())) {
                        filtered.add(fl);
                        break;
                    }
                }
            }
            result = filtered;
        } else if (TextUtils.isEmpty(filteredParams.searchText))
            result = new ArrayList<>();
        return result;
    }

    @Override
    public DirLoadParams createParams() {
        // Every cast to FilteredSearchParams in this loader and in the fragment relies on this
        // type.
        return new FilteredSearchParams();
    }

    /**
     * Returns early without running the base search when there is nothing to search for.
     */
    @Override
    public DirLoadResult createResult(DirLoadParams params) throws Throwable {
        FilteredSearchParams paramsFiltered = (FilteredSearchParams) params;
        // nothing to search for without text or filters
        if (paramsFiltered.filters.isEmpty() && TextUtils.isEmpty(paramsFiltered.searchText))
            return new DirLoadResult((List<FileEntry>) null);
        return super.createResult(params);
    }
}
