/*
 * Runs a recursive deep search and narrows its results to files whose MIME type matches at least
 * one extension filter on the search state. A load with neither query text nor filters skips the
 * search and returns a null entry list. setFilters swaps the filter set and restarts the search,
 * so results follow the new filters.
 */
package com.fenlerel.search;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenlerel.libfilemng.filters.FileExtFilter;
import com.fenlerel.libfilemng.fragment.deepsearch.DeepSearchFragment;
import filesource.FileEntry;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.browser.vault.DirLoadResult;
import app.browser.vault.DirViewState;
import deepsearch.DeepSearchState;
import deepsearch.RecursiveDeepSearchLoader;

public class FilteredDeepSearchLoader extends RecursiveDeepSearchLoader {

    /**
     * The account is the one the search root belongs to; the loader looks it up from the uri.
     */
    public FilteredDeepSearchLoader(@NonNull Uri folderUri, @NonNull DeepSearchFragment fragment, boolean isAllWordsMustBeInName, @NonNull BaseAccount account) {
        super(folderUri, fragment, isAllWordsMustBeInName);
    }

    /**
     * Replaces the filter set on the search state and starts the search again with it.
     */
    public synchronized void setFilters(Set<FileExtFilter> filters) {
        getState().filters = filters;
        restart(true);
    }

    /**
     * Keeps each entry that at least one filter accepts; break stops after the first match so no
     * entry is added twice. With no filters, an empty query gives an empty list and a non-empty
     * query returns the results unchanged.
     */
    public List<FileEntry> filterFiles(List<FileEntry> result, DeepSearchState params) {
        if (!params.filters.isEmpty()) {
            ArrayList<FileEntry> filtered = new ArrayList<>();
            for (FileEntry fl : result) {
                for (FileExtFilter fef : params.filters) {
                    if (fef.accepts(fl.getMimeTypeName())) {
                        filtered.add(fl);
                        break;
                    }
                }
            }
            result = filtered;
        } else if (TextUtils.isEmpty(params.query))
            result = new ArrayList<>();
        return result;
    }

    @Override
    public DirLoadResult loadFromSource(DirViewState params) throws Throwable {
        // The cast relies on the state passed in being a DeepSearchState.
        DeepSearchState paramsFiltered = (DeepSearchState) params;
        // nothing to search for without text or filters
        if (paramsFiltered.filters.isEmpty() && TextUtils.isEmpty(paramsFiltered.query))
            return new DirLoadResult((List<FileEntry>) null);
        DirLoadResult result = super.loadFromSource(params);
        // Errors and missing entries pass through unfiltered.
        if (result == null || result.error != null || result.sortedEntries == null)
            return result;
        DirLoadResult filtered = new DirLoadResult(filterFiles(result.sortedEntries, paramsFiltered));
        // Copies the completion flag so a partial search stays marked incomplete after filtering.
        filtered.isComplete = result.isComplete;
        return filtered;
    }
}
