/*
 * Fetches the children of one Box folder a page at a time. Each fetchPage call builds a fresh
 * items request from the two fields, so this object keeps no paging state and the caller chooses
 * every offset.
 */
package app.box.stream;

import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIterator;
import com.fenlerel.box.BoxApiHelper;

/**
 * The pages of a Box folder's children (for BoxApiHelper.collectAll), with the fields that the
 * entries read.
 */
public final class FolderItemsRequest implements BoxApiHelper.BoxIteratorSource<BoxItem> {
    public final BoxApiFolder folderApi;
    public final String folderId;

    public FolderItemsRequest(BoxApiFolder folderApi, String folderId) {
        this.folderApi = folderApi;
        this.folderId = folderId;
    }

    @Override
    public BoxIterator<BoxItem> fetchPage(int offset) throws BoxException {
        // Asks for up to 1000 entries, beginning at the given offset, and only the fields in
        // BoxApiHelper.REQUESTED_FIELDS.
        return folderApi.getItemsRequest(folderId).setFields(BoxApiHelper.REQUESTED_FIELDS)
                .setOffset(offset).setLimit(1000).send();
    }
}
