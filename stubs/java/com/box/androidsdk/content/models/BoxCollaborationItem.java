// Stand-in for the Box Android SDK's BoxCollaborationItem (the SDK is not served; see content/BoxConfig).
// The callers hold files and folders under this type and hand it on as a BoxItem.
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxCollaborationItem extends BoxItem {

    private static final long serialVersionUID = 1L;

    public BoxCollaborationItem(JSONObject object) {
        super(object);
    }
}
