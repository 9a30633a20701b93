// Stand-in for the Box Android SDK's BoxObject (the SDK is not served; see content/BoxConfig).
package com.box.androidsdk.content.models;

import org.json.JSONObject;

public class BoxObject extends BoxJsonObject {

    private static final long serialVersionUID = 1L;

    public BoxObject() {
        super();
    }

    public BoxObject(JSONObject object) {
        super(object);
    }
}
