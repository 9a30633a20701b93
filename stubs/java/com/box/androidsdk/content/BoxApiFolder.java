// Stand-in for the Box Android SDK's BoxApiFolder (the SDK is not served; see BoxConfig).
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder extends BoxApi {

    public BoxApiFolder(BoxSession session) {
        super(session);
    }

    public BoxRequestsFolder.GetFolderInfo getInfoRequest(String id) {
        return new BoxRequestsFolder.GetFolderInfo(id, mSession);
    }

    public BoxRequestsFolder.UpdateFolder getUpdateRequest(String id) {
        return new BoxRequestsFolder.UpdateFolder(id, mSession);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(parentId, name, mSession);
    }

    public BoxRequestsFolder.DeleteFolder getDeleteRequest(String id) {
        return new BoxRequestsFolder.DeleteFolder(id, mSession);
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String id) {
        return new BoxRequestsFolder.GetFolderItems(id, mSession);
    }
}
