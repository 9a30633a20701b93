// Stand-in for the OneDrive SDK for Android (not served; protocol in core/DefaultClientConfig): one
// page of an item collection (a folder's children) and the request builder of the next page.
package com.onedrive.sdk.extensions;

import java.util.List;

public interface IItemCollectionPage {
    List<Item> getCurrentPage();

    /** Null on the last page. */
    ItemCollectionRequestBuilder getNextPage();
}
