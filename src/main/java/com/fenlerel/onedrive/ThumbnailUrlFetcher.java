/*
 * Loads a thumbnail bitmap of a requested size for an account entry. execute resolves the entry's
 * drive path, asks Graph for that item's thumbnail sets at a custom cropped size, reads the URL of
 * that size from the first set and hands it to UriHelper.loadBitmap. The result is that bitmap, or
 * null when no page comes back.
 */
package com.fenlerel.onedrive;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.microsoft.graph.models.ThumbnailSet;
import com.microsoft.graph.options.QueryOption;
import com.microsoft.graph.requests.ThumbnailSetCollectionPage;
import com.fenlerel.office.jalbeVex.accounts.ClientOperation;

import app.cloud2.UriHelper;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public final class ThumbnailUrlFetcher implements ClientOperation  {

    public final int height;
    public final MsalGraphAccountEntry entry;
    public final int width;

    public ThumbnailUrlFetcher(MsalGraphAccountEntry entry,
                               int width,
                               int height) {
        this.entry = entry;
        this.width = width;
        this.height = height;
    }

    @Override
    public Object execute(Object rawClient) throws IOException {
        Bitmap ret = null;

        OneDriveGraphClient client = (OneDriveGraphClient) rawClient;

        final Uri uri = entry.getUri();

        final String driveRelativePath = OneDriveGraphClient.buildPath(uri);
        // Graph custom-size selector, where the c prefix asks for a cropped image; e.g. width 96
        // and height 64 give "c96x64", and the same string is the key read back below.
        final String cropping = "c" + width + "x" + height;
        final LinkedList<QueryOption> optionsList = new LinkedList<>();
        optionsList.add(new QueryOption("select", cropping));
        ThumbnailSetCollectionPage page = client.graphClient
            .me()
            .drive()
            .root()
            .itemWithPath(driveRelativePath)
            .thumbnails()
            .buildRequest(optionsList)
            .get();
        if (page != null) {
            // Only the first page of thumbnail sets is read.
            List<ThumbnailSet> _entries = page.getCurrentPage();
            ThumbnailSet firstEntry = _entries.size() > 0
                    ? _entries.get(0)
                    : null;

            String thumbnailUrl = null;
            try {
                // A custom size comes back outside the typed fields, so it is read from the
                // additional data under the selector key; an empty list, a missing key or a
                // missing url throws here and leaves thumbnailUrl null.
                thumbnailUrl = ((JsonObject) firstEntry.additionalDataManager()
                        .get(cropping))
                        .get("url")
                        .getAsString();
            } catch (Throwable tr) {
                // no usable thumbnail; a null URL is passed on
            }

            ret = UriHelper.loadBitmap(thumbnailUrl);
        }

        return ret;
    }
}
