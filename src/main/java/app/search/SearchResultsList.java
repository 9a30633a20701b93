/*
 * Merges several paged searches, one SearchPager per root, into one stream in the current sort
 * order. The pagers sit in a TreeSet ordered by SearchSortComparator on each pager's current
 * entry, so pollFirst returns the pager whose head comes next. load takes that head, advances the
 * pager, and puts it back while it still holds an entry. The shared state is reachedEnd plus the
 * pager set: clear empties both, setSortOrder rebuilds the set under a new comparator, and isDone
 * reads the pagers' page tokens.
 */
package app.search;

import androidx.annotation.WorkerThread;

import com.fenlerel.android.ui.Debug;
import com.fenlerel.connect.common.files.FileFilter;
import com.fenlerel.connect.common.files.FileId;
import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.office.jalbeVex.accounts.BaseAccount;

import filesource.FileEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kotlin.collections.ArraysKt;

import app.core2.AppHelpers;
import app.filebrowser.actions.SearchManager;

public class SearchResultsList implements SearchManager {
    public final BaseAccount account;
    public final FileFilter filter;
    /**
     * load sets this when a call gathers nothing, and while it is set load returns an empty list
     * at once. clear and setSortOrder reset it.
     */
    public boolean reachedEnd;
    public final Set<FileId> roots;
    public SearchRequest.SortOrder sortOrder;
    /**
     * A TreeSet drops a pager that compares 0 with one already present, so the comparator decides
     * which pagers can coexist.
     */
    public TreeSet<SearchPager> results;

    public SearchResultsList(Set roots, FileFilter filter, BaseAccount account) {
        this.roots = roots;
        this.filter = filter;
        this.account = account;
        // Uses the order that SortOrder.norm gives for null until setSortOrder replaces it.
        SearchRequest.SortOrder norm = SearchRequest.SortOrder.norm(null);
        this.sortOrder = norm;
        SearchSortComparator comparator = new SearchSortComparator(norm);
        SearchPager[] pagers = new SearchPager[0];
        TreeSet<SearchPager> sorted = new TreeSet<>(comparator);
        ArraysKt.toCollection(pagers, sorted);
        this.results = sorted;
    }

    @Override // app.filebrowser.actions.SearchManager
    public void clear() {
        this.results.clear();
        this.reachedEnd = false;
    }

    @Override // app.filebrowser.actions.SearchManager
    public boolean isDone() {
        // Having no pagers counts as not done; this is the state before the first load and after
        // clear.
        if (this.results.isEmpty()) {
            return false;
        }
        Iterator it = this.results.iterator();
        while (it.hasNext()) {
            // Done only when every pager lacks a next-page token; a pager's current entry plays no
            // part in this check.
            if (((SearchPager) it.next()).nextPageToken != null) {
                return false;
            }
        }
        return true;
    }

    @Override // app.filebrowser.actions.SearchManager
    @WorkerThread
    public List<FileEntry> load(int amount) throws IOException {
        List<FileEntry> result = new ArrayList<>();
        boolean alreadyEnded = this.reachedEnd;
        if (alreadyEnded) {
            return result;
        }
        // Pagers are created lazily, on the first load after construction or clear. A pager that
        // has no current entry from the start is never added.
        if (this.results.size() == 0) {
            for (FileId root : this.roots) {
                FileFilter fileFilter = this.filter;
                SearchRequest.SortOrder sortOrder = this.sortOrder;
                BaseAccount account = this.account;
                SearchPager newPager = new SearchPager(root, fileFilter, sortOrder, account);
                if (newPager.current != null) {
                    this.results.add(newPager);
                }
            }
        }
        // A negative amount means no limit
        while (true) {
            // For example, amount 2 keeps looping while result holds 0 or 1 entries, and amount -1
            // loops until the pagers run out. Amount 0 skips the loop and returns an empty list,
            // so it also sets reachedEnd.
            if (amount <= -1 || amount > result.size()) {
                // The pager leaves the set before fetchNext changes its current entry, because
                // changing an element's sort key while it sits in a TreeSet would leave it
                // misplaced.
                SearchPager first = this.results.pollFirst();
                FileEntry nextEntry = null;
                if (first != null) {
                    FileEntry current = first.current;
                    if (current != null) {
                        // current is read before fetchNext, so the entry returned is the one the
                        // pager held before advancing.
                        first.fetchNext(amount);
                        nextEntry = current;
                    }
                    // A pager in the set with no current entry is dropped here, and the batch ends
                    // with what has been gathered so far.
                    if (nextEntry == null) {
                        Debug.assertNow();
                        break;
                    }
                    // The pager goes back only while it has an entry, so exhausted pagers leave
                    // the set. Example with a name sort and heads a1 (pager A) and b1 (pager B): A
                    // is polled and a1 is added. If fetchNext leaves A on a2 and a2 sorts after
                    // b1, then B is polled next.
                    if (first.current != null) {
                        this.results.add(first);
                    }
                } else {
                    first = null;
                }
                FileEntry entryToAdd = nextEntry;
                if (entryToAdd != null) {
                    result.add(entryToAdd);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        // An empty batch marks the end of the results.
        this.reachedEnd = result.isEmpty();
        return result;
    }

    @Override // app.filebrowser.actions.SearchManager
    public List<FileEntry> loadAll() throws IOException {
        // -1 means no limit, so this drains every pager in one call.
        return load(-1);
    }

    @Override // app.filebrowser.actions.SearchManager
    public void setSortOrder(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        this.reachedEnd = false;
        // Only the merge order changes here. Pagers already in the set keep the sort order they
        // were built with, while pagers that load builds after clear get the new one. addAll
        // re-sorts the current heads under the new comparator.
        TreeSet<SearchPager> sorted = AppHelpers.sortedSetOf(new SearchSortComparator(sortOrder), new SearchPager[0]);
        sorted.addAll(this.results);
        this.results = sorted;
    }

    @Override // app.filebrowser.actions.SearchManager
    public boolean isEmpty() {
        return this.results.isEmpty();
    }
}
