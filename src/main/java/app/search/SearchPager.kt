/*
 * Walks search results one entry at a time, fetching pages from the account on demand. The
 * constructor loads a first page of 20 and sets current. Each fetchNext call advances current, and
 * requests a new page with the stored token only after the loaded entries run out. When nothing is
 * left, current becomes null.
 */
package app.search

import com.fenlerel.connect.common.files.FileFilter
import com.fenlerel.connect.common.files.FileId
import com.fenlerel.connect.common.files.ListOptions
import com.fenlerel.connect.common.files.SearchRequest
import com.fenlerel.office.jalbeVex.accounts.BaseAccount
import filesource.FileEntry
import java.io.IOException

class SearchPager @Throws(IOException::class) constructor(
    val root: FileId,
    val filter: FileFilter?,
    val sortOrder: SearchRequest.SortOrder?,
    val account: BaseAccount
) {
    @JvmField
    var nextPageToken: String? = null

    val entries = ArrayList<FileEntry>()

    @JvmField
    var current: FileEntry? = null
    var iterator: ListIterator<FileEntry> = entries.listIterator()
    var endReached = false

    init {
        fetchNext(INITIAL_PAGE_SIZE)
    }

    // Loads the next page once the current one is used up, then moves to the next entry
    @Throws(IOException::class)
    fun fetchNext(pageSize: Int) {
        // For example, with 20 entries and a token, the constructor shows entry 1, calls 1–19
        // advance, and call 20 fetches the next page. A null result leaves endReached false, so
        // the next call tries again.
        if (!iterator.hasNext() && !endReached) {
            entries.clear()
            iterator = entries.listIterator()

            val page = ListOptions(nextPageToken, pageSize)
            val result = account.searchAdv(root, filter, page, sortOrder)
            if (result != null) {
                nextPageToken = result.second
                endReached = nextPageToken == null
                entries.addAll(result.first as Collection<FileEntry>)
                iterator = entries.listIterator()
            }
        }

        current = if (iterator.hasNext()) iterator.next() else null
    }

    companion object {
        private const val INITIAL_PAGE_SIZE = 20
    }
}
