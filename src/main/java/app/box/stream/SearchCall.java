package app.box.stream;

import com.box.androidsdk.content.BoxApiSearch;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIterator;
import com.box.androidsdk.content.requests.BoxRequestsSearch;
import com.fenlerel.box.BoxApiHelper;

/**
 * The pages of a Box search (for BoxApiHelper.collectAll): the query text inside the given
 * ancestor folders, 200 entries a page; a null extension list leaves the search unrestricted by
 * extension.
 */
public final class SearchCall implements BoxApiHelper.BoxIteratorSource<BoxItem> {
    public final BoxApiSearch searchApi;
    public final String query;
    public final String[] ancestorIds;
    public final String[] extensions;

    public SearchCall(BoxApiSearch searchApi, String query, String[] ancestorIds, String[] extensions) {
        this.searchApi = searchApi;
        this.query = query;
        this.ancestorIds = ancestorIds;
        this.extensions = extensions;
    }

    @Override
    public BoxIterator<BoxItem> fetchPage(int offset) throws BoxException {
        BoxRequestsSearch.Search search = searchApi.getSearchRequest(query)
                .setFields(BoxApiHelper.REQUESTED_FIELDS).setOffset(offset).setLimit(200)
                .limitAncestorFolderIds(ancestorIds).limitContentTypes(BoxApiHelper.SEARCH_CONTENT_TYPES);
        if (extensions != null)
            search.limitFileExtensions(extensions);
        return search.send();
    }
}
