// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): one
// page of an item's thumbnail sets.
package com.onedrive.sdk.extensions;

import java.util.List;

public class ThumbnailSetCollectionPage {

    private final List<ThumbnailSet> page;
    private final ThumbnailSetCollectionRequest nextPage;

    public ThumbnailSetCollectionPage(List<ThumbnailSet> page, ThumbnailSetCollectionRequest nextPage) {
        this.page = page;
        this.nextPage = nextPage;
    }

    public List<ThumbnailSet> getCurrentPage() {
        return page;
    }

    /** The request of the next page; null on the last page. */
    public ThumbnailSetCollectionRequest getNextPage() {
        return nextPage;
    }
}
