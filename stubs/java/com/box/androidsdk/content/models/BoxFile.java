// Stand-in for the Box Android SDK's BoxFile (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxFile extends BoxCollaborationItem {

    private static final long serialVersionUID = 1L;

    public BoxFile(JSONObject object) {
        super(object);
    }
}
