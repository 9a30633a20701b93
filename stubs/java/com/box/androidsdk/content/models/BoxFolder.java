// Stand-in for the Box Android SDK's BoxFolder (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxFolder extends BoxCollaborationItem {

    private static final long serialVersionUID = 1L;

    public BoxFolder(JSONObject object) {
        super(object);
    }
}
