/*
 * Runs a filtered category search over a cloud account, either from the search cache or page by
 * page from a live query. fetchEntries reads cached results by the filter's MIME prefixes and
 * extensions, and throws only when the device is offline and nothing is cached. listFiles pulls a
 * page from a SearchManager, sets a continuation cursor and writes the page into the cloud cache.
 * The paginator field is shared state: reset replaces it with one from the factory,
 * setDirectoryOptions overwrites it, markReloadPending clears it and createFilter hands it out.
 */
package accounts

import android.net.Uri
import app.cloud.cache.CloudCacheManager
import app.accounts.CloudHelper
import com.fenlerel.connect.common.files.ListOptions
import com.fenlerel.connect.common.files.SearchRequest
import com.fenlerel.libfilemng.filters.FileExtFilter
import com.fenlerel.login.LoginFactory
import com.fenlerel.office.jalbeVex.accounts.BaseAccount
import com.fenlerel.office.jalbeVex.accounts.MSCloudAccount
import com.fenlerel.office.util.NoInternetException
import filesource.FileEntry
import java.io.IOException
import app.network.NetworkUtils
import search.PaginatorFactory
import app.filebrowser.actions.SearchManager

class SearchFolder(
    uri: Uri,
    @JvmField val filter: FileExtFilter,
    @JvmField val paginatorFactory: PaginatorFactory
) : CloudFolderLoader(uri) {
    @JvmField
    var paginator: SearchManager? = null

    override fun fetchEntries(isLastTry: BooleanArray?): MutableList<FileEntry> {
        // The logged-out flag is refreshed on every fetch before the cache lookup, so it is
        // current even when the method then throws.
        loggedOut.set(!MSCloudAccount.fromUri(folderUri).isLoggedIn())

        // A null cache result becomes an empty list, so callers always receive a mutable list.
        val entries = CloudHelper.findAccount(folderUri).categorySearchCached(
            filter.mimePrefixes,
            filter.allowedExts,
            filter.bannedExts
        ) ?: mutableListOf()

        // Cached entries are still returned while offline.
        if (!NetworkUtils.isNetworkOnline() && entries.isEmpty()) {
            throw NoInternetException()
        }

        return entries
    }

    @Throws(IOException::class)
    override fun listFiles(
        dirResumer: SearchManager?,
        account: BaseAccount,
        uri: Uri,
        opts: ListOptions,
        sortOrder: SearchRequest.SortOrder,
        isFreshRequest: Boolean
    ): Array<FileEntry> {
        val userInfo = LoginFactory.getUserInfo()

        // Any missing precondition returns an empty array and leaves both the cursor and the cache
        // untouched.
        if (!NetworkUtils.isNetworkOnline() || userInfo == null || dirResumer == null) {
            return arrayOf()
        }

        dirResumer.setSortOrder(sortOrder)

        val entries = if (dirResumer.isDone()) {
            // -1 asks for all remaining results in one call; otherwise one page of pageSize.
            dirResumer.load(-1)
        } else {
            dirResumer.load(getLoadParams().pageSize)
        }

        // A cursor tells the caller that more results can be fetched
        if (dirResumer.isEmpty) {
            opts.setCursor(null)
        } else {
            opts.setCursor("MD-LIB-CONTINUE")
        }

        // Results are cached under FileEntry.libUri rather than this folder's own uri.
        CloudCacheManager.getInstance().updateEntries(FileEntry.libUri, entries, false, true)

        return entries.toTypedArray()
    }

    override fun markReloadPending() {
        reloadPending = true
        // Clearing the paginator makes the next listing start over; a null paginator is skipped.
        paginator?.clear()
    }

    override fun isSupportedDir() = false

    override fun setDirectoryOptions(dirResumer: SearchManager?) {
        paginator = dirResumer
    }

    override fun reset(createResumer: Boolean) {
        super.reset(createResumer)
        // This runs after super.reset, so the new paginator replaces any that setDirectoryOptions
        // installed.
        paginator = paginatorFactory.createPaginator()
    }

    override fun createFilter() = paginator
}
