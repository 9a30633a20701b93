/*
 * Searches a Box account for items matching a set of query words and wraps each hit as an entry
 * tied to that account and its online URI. The words are joined into one query string and also
 * passed as a separate keyword array, and every result page is gathered through
 * BoxApiHelper.collectAll. The client's search API object is created on first use and stored on
 * the client, so later searches with the same client reuse it.
 */
package app.jalbevex.tasks;

import android.net.Uri;

import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.fenlerel.android.ui.Debug;
import com.fenlerel.box.BoxAccountEntry;
import com.fenlerel.box.login.CommandeeredBoxSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.fenlerel.box.BoxApiHelper;
import app.box.stream.SearchCall;

public final class BoxSearchTask implements ClientOperation<ArrayList<BoxAccountEntry>, BoxApiHelper> {
    //<editor-fold desc="Instance fields">
    /**
     * The query to look for in the provider.
     */
    public final Set<String> queries;
    //</editor-fold>

    //<editor-fold desc="ClientOperation implementation">
    @Override
    public ArrayList<BoxAccountEntry> execute(final BoxApiHelper client) throws BoxException {
        Uri url = client.account.toUri();

        // An account without an online URI cannot produce entries, so this is treated as a broken
        // state rather than an empty result.
        if (url == null) {
            Debug.assertNow();
            throw new IllegalStateException();
        }

        // A null or empty query set skips the search and returns null, not an empty list.
        int nQueryTokens = (queries != null) ? queries.size() : 0;
        if (nQueryTokens >= 1) {
            ArrayList<BoxAccountEntry> searchItems = null;

            final String[] queryTokens = new String[nQueryTokens];
            {
                // all keywords are passed as a single, comma-separated query string
                StringBuilder query = new StringBuilder();
                boolean comma = false;
                int iQueryToken = 0;
                // The array and the string follow the set's iteration order; for the words a and b
                // the string becomes "a, b".
                for (String queryToken : queries) {
                    queryTokens[iQueryToken] = queryToken;
                    if (comma)
                        query.append(", ");
                    query.append(queryToken);
                    comma = true;
                    ++iQueryToken;
                }
                String queryAll = query.toString();

                String[] fileExtensions = new String[]{"0"};
                String[] keywords = queryTokens;
                if (client.searchApi == null) {
                    CommandeeredBoxSession session = client.getSession();
                    // The session is read from the client only when no search API has been stored
                    // on it yet.
                    client.searchApi = new BoxApiSearch(session);
                }
                List<BoxItem> items = BoxApiHelper.collectAll(
                        new SearchCall(client.searchApi, queryAll, fileExtensions, keywords));

                // No hits, or a null list from collectAll, also leave searchItems null, so callers
                // must handle null for "nothing found".
                int nItems = items != null ? items.size() : 0;
                if (nItems >= 1) {
                    searchItems = new ArrayList<>(nItems);
                    for (int iItem = 0; iItem < nItems; ++iItem) {
                        BoxItem item = items.get(iItem);
                        BoxAccountEntry searchItem = new BoxAccountEntry(client.account, url, item);
                        searchItems.add(searchItem);
                    }
                }
            }
            return searchItems;
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public BoxSearchTask(final Set<String> queries) {
        this.queries = queries;
    }
    //</editor-fold>
}
