// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// the search call.
package com.box.androidsdk.content.requests;

import android.text.TextUtils;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import org.json.JSONObject;

/**
 * Search is a GET on the API URL's /search with the query. Each array setter joins its values with
 * commas into one query parameter, and a page comes back as BoxIteratorItems.
 */
public final class BoxRequestsSearch {

    private BoxRequestsSearch() {
    }

    public static class Search extends BoxRequestItem<BoxIteratorItems, Search> {

        /** content_types value: match the query against item names. */
        public static final String CONTENT_TYPE_NAME = "name";

        public Search(String query, BoxSession session) {
            super(session, "GET", BoxConfig.getApiUrl() + "/search");
            queryParams.put("query", query);
        }

        public Search setOffset(int offset) {
            queryParams.put("offset", String.valueOf(offset));
            return this;
        }

        public Search setLimit(int limit) {
            queryParams.put("limit", String.valueOf(limit));
            return this;
        }

        public Search limitAncestorFolderIds(String[] folderIds) {
            queryParams.put("ancestor_folder_ids", TextUtils.join(",", folderIds));
            return this;
        }

        public Search limitContentTypes(String[] contentTypes) {
            queryParams.put("content_types", TextUtils.join(",", contentTypes));
            return this;
        }

        /** "file" or "folder". */
        public Search limitType(String type) {
            queryParams.put("type", type);
            return this;
        }

        public Search limitFileExtensions(String[] extensions) {
            queryParams.put("file_extensions", TextUtils.join(",", extensions));
            return this;
        }

        @Override
        protected BoxIteratorItems parse(JSONObject answer) {
            return new BoxIteratorItems(answer);
        }
    }
}
