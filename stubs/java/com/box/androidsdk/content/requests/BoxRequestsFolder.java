// Part of the stand-in for the Box Android SDK (not served; the protocol is in content/BoxConfig):
// the calls on folders.
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxObject;
import com.box.androidsdk.content.models.BoxSession;

import org.json.JSONObject;

/**
 * Folder calls on the API URL's /folders path go through BoxRequestItem's JSON call: info, rename,
 * create (a name plus a parent object holding the id) and item pages with offset and limit. Delete
 * sends recursive=true and answers null.
 */
public final class BoxRequestsFolder {

    private BoxRequestsFolder() {
    }

    static String folderUrl(String id) {
        return BoxConfig.getApiUrl() + "/folders/" + id;
    }

    public static class GetFolderInfo extends BoxRequestItem<BoxFolder, GetFolderInfo> {
        public GetFolderInfo(String id, BoxSession session) {
            super(session, "GET", folderUrl(id));
        }

        @Override
        protected BoxFolder parse(JSONObject answer) {
            return new BoxFolder(answer);
        }
    }

    public static class UpdateFolder extends BoxRequestItem<BoxFolder, UpdateFolder> {
        public UpdateFolder(String id, BoxSession session) {
            super(session, "PUT", folderUrl(id));
        }

        public UpdateFolder setName(String name) {
            putBody("name", name);
            return this;
        }

        @Override
        protected BoxFolder parse(JSONObject answer) {
            return new BoxFolder(answer);
        }
    }

    public static class CreateFolder extends BoxRequestItem<BoxFolder, CreateFolder> {
        public CreateFolder(String parentId, String name, BoxSession session) {
            super(session, "POST", BoxConfig.getApiUrl() + "/folders");
            putBody("name", name);
            JSONObject parent = new JSONObject();
            try {
                parent.put("id", parentId);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            putBody("parent", parent);
        }

        @Override
        protected BoxFolder parse(JSONObject answer) {
            return new BoxFolder(answer);
        }
    }

    public static class DeleteFolder extends BoxRequestItem<BoxObject, DeleteFolder> {
        public DeleteFolder(String id, BoxSession session) {
            super(session, "DELETE", folderUrl(id));
            queryParams.put("recursive", "true");
        }

        @Override
        protected BoxObject parse(JSONObject answer) {
            return null;
        }
    }

    /** One page of a folder's items. */
    public static class GetFolderItems extends BoxRequestItem<BoxIteratorItems, GetFolderItems> {
        public GetFolderItems(String id, BoxSession session) {
            super(session, "GET", folderUrl(id) + "/items");
        }

        public GetFolderItems setOffset(int offset) {
            queryParams.put("offset", String.valueOf(offset));
            return this;
        }

        public GetFolderItems setLimit(int limit) {
            queryParams.put("limit", String.valueOf(limit));
            return this;
        }

        @Override
        protected BoxIteratorItems parse(JSONObject answer) {
            return new BoxIteratorItems(answer);
        }
    }
}
