/*
 * Orders SearchPagers by their current entries for the TreeSet in SearchResultsList. The
 * constructor maps the request's sort key to a DirSort and builds one entry comparator from it.
 * compare puts pagers without a current entry first, otherwise compares the entries, and finally
 * flips the sign for descending order.
 */
package app.search;

import com.fenlerel.connect.common.files.SearchRequest;
import com.fenlerel.libfilemng.fragment.base.DirSort;

import app.accounts.CloudHelper;
import app.browser.vault.EntryComparators;

import filesource.FileEntry;

import java.util.Comparator;
import java.util.Objects;

public final class SearchSortComparator implements Comparator {
    public final SearchRequest.SortOrder sortOrder;
    public final EntryComparators.TieBreakComparator itemComparator;

    public SearchSortComparator(SearchRequest.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
        DirSort sort;
        // getSort() must not return null, because a switch on a null enum throws
        // NullPointerException.
        SearchRequest.Sort searchSort = sortOrder.getSort();
        switch (searchSort) {
            case created:
                sort = DirSort.Created;
                break;
            case modified:
                sort = DirSort.Modified;
                break;
            case name:
                sort = DirSort.Name;
                break;
            case shared:
                sort = DirSort.Shared;
                break;
            case sharedWithMe:
                sort = DirSort.SharedWithMe;
                break;
            case size:
                sort = DirSort.Size;
                break;
            case contentType:
                sort = DirSort.Type;
                break;
            case deleted:
                sort = DirSort.Deleted;
                break;
            // Any other sort key compares with DirSort.Nothing.
            default:
                sort = DirSort.Nothing;
                break;
        }
        Comparator<FileEntry> comp = EntryComparators.comparatorFor(sort, true);
        itemComparator = new EntryComparators.TieBreakComparator(comp, true, false);
    }

    @Override
    public int compare(Object first, Object second) {
        SearchPager pager1 = (SearchPager) first;
        SearchPager pager2 = (SearchPager) second;
        boolean reversed = sortOrder.getDirection() == SearchRequest.Direction.desc;
        int result;
        // Equal pagers, or two null pagers, compare as 0 before any entry is looked at.
        if (Objects.equals(pager1, pager2)) {
            result = 0;
        } else {
            Integer quickResult = null;
            boolean empty1 = (pager1 != null ? pager1.current : null) == null;
            boolean empty2 = (pager2 != null ? pager2.current : null) == null;
            // A null pager, or one without a current entry, sorts before a pager that has an
            // entry, and two such pagers tie. The checks run in order and the last one that
            // matches wins.
            if (empty1) {
                quickResult = -1;
            }
            if (empty2) {
                quickResult = 1;
            }
            if (empty1 && empty2) {
                quickResult = 0;
            }
            if (quickResult != null) {
                result = quickResult.intValue();
            } else {
                result = itemComparator.compare(pager1.current, pager2.current);
                // Before SDK 24 a tie becomes -1, so the TreeSet never sees 0 for two distinct
                // pagers with equal heads and keeps both. From SDK 24 on, the entry comparator's
                // result is used unchanged.
                if (CloudHelper.SDK_24_OR_LATER) {
                    result = result;
                } else {
                    if (result == 0) {
                        result = -1;
                    } else {
                        result = result;
                    }
                }
            }
        }
        // Descending order negates every result, including the empty-pager rule. For example, an
        // empty first pager gives -1 ascending but 1 descending, so pagers without entries go
        // last.
        if (!reversed) {
            return result;
        }
        return result * -1;
    }
}
